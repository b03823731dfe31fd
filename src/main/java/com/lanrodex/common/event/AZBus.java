/*
 * Extends Otto's Bus so that any thread may post while delivery stays on the main thread. It also
 * tracks registered objects so that unregister and dumpAll skip those already gone.
 */
package com.lanrodex.common.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app bus. A post made off the main thread is handed to the main thread, so subscribers always
 * run there.
 */
public class AZBus extends Bus
{
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<Object, Boolean> registered = new IdentityHashMap<Object, Boolean>();

	public AZBus(String identifier)
	{
		// ThreadEnforcer.ANY keeps Otto from rejecting calls made off the main thread; post below
		// moves them to the main thread instead.
		super(ThreadEnforcer.ANY, identifier);
	}

	@Override
	public void post(final Object event)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			super.post(event);
		}
		else
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// AZBus.super reaches Bus.post from inside the Runnable, whose own super is
					// Object.
					AZBus.super.post(event);
				}
			});
		}
	}

	@Override
	public synchronized void register(Object object)
	{
		super.register(object);
		// Recorded only after super.register returns, so an object that Otto refuses is not marked
		// as registered.
		registered.put(object, true);
	}

	/**
	 * An object that is no longer registered, such as a fragment whose view goes after dumpAll,
	 * is left alone.
	 */
	@Override
	public synchronized void unregister(Object object)
	{
		if (registered.remove(object) != null)
			super.unregister(object);
	}

	/**
	 * Unregisters every object still registered.
	 */
	public synchronized void dumpAll()
	{
		// The keys are copied first because unregister removes entries from the map being walked.
		List<Object> objects = new ArrayList<Object>(registered.keySet());
		for (Object object : objects)
			unregister(object);
	}
}
