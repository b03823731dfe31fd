/*
 * Runs caller-supplied work through an AsyncTask: onPreExecuteUIThread and onPostExecuteUIThread
 * run on the main thread around doInBackgroundThread on a worker thread. The perform(task)
 * overload creates and executes the AsyncTask on the main thread, posting there when called from
 * another thread. Exceptions from every callback are caught and dropped, so a failing background
 * step still reaches the post-execute step.
 */
package com.lanrodex.common.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public class AsyncHelper extends AsyncTask<String, Void, String>
{
	AsyncTaskInterface task;

	public void performAsyncTask()
	{
		// The argument passed here is ignored by doInBackground.
		execute("");
	}

	public static void perform(final AsyncTaskInterface task)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			AsyncHelper asyncTask = new AsyncHelper(task);
			asyncTask.performAsyncTask();
		}
		else 
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					AsyncHelper asyncTask = new AsyncHelper(task);
					asyncTask.performAsyncTask();
				}
			});
		}
	}
	
	/**
	 * The dialog is shown before the wrapped task's pre-execute step and dismissed after its
	 * post-execute step.
	 */
	public static void performWithProgressBar(final Context context, final AsyncTaskInterface task, final String title, final String detail)
	{
		perform(new AsyncTaskInterface()
		{			
			final ProgressDialog progressDialog = new ProgressDialog(context);
			
			@Override
			public void onPreExecuteUIThread()
			{
				progressDialog.setTitle(title);
				progressDialog.setMessage(detail);
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
						
				task.onPreExecuteUIThread();
			}
			
			@Override
			public void doInBackgroundThread()
			{
				task.doInBackgroundThread();
			}
			
			@Override
			public void onPostExecuteUIThread()
			{
				task.onPostExecuteUIThread();
				progressDialog.dismiss();
			}
		});
	}

	public static void perform(Runnable run)
	{
		// Runs the Runnable on a plain new thread, with no main-thread callback.
		Thread runThread = new Thread(run);
		runThread.start();
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so the caller must have one, and run
	 * executes on that same thread after delay milliseconds.
	 */
	public static void perform(Runnable run, long delay)
	{
		Handler handler = new Handler();
		handler.postDelayed(run, delay);
	}

	public static void perform(final AsyncTaskInterface task, Activity activity)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AsyncHelper asyncTask = new AsyncHelper(task);
				asyncTask.performAsyncTask();
			}
		});	
	}

	/** Interface declaration */
	public interface AsyncTaskInterface
	{
		void onPreExecuteUIThread();

		void doInBackgroundThread();

		void onPostExecuteUIThread();
	};

	/** Adapter class */
	public static abstract class AsyncTaskAdapter implements AsyncTaskInterface
	{
		@Override
		public void onPreExecuteUIThread()
		{
		}

		@Override
		public abstract void doInBackgroundThread();

		@Override
		public void onPostExecuteUIThread()
		{
		}
	}

	public AsyncHelper(AsyncTaskInterface task)
	{
		this.task = task;
	}

	@Override
	protected void onPreExecute()
	{
		try
		{
			task.onPreExecuteUIThread();
		}
		catch (Exception e) {}
	}

	@Override
	protected String doInBackground(String... arg0)
	{
		try
		{
			task.doInBackgroundThread();
		}
		catch (Exception e) {}

		// The result string is fixed, and onPostExecute ignores it.
		return "true";
	}

	@Override
	protected void onPostExecute(String result)
	{
		try
		{
			task.onPostExecuteUIThread();
		}
		catch (Exception e)  {}
	}
}
