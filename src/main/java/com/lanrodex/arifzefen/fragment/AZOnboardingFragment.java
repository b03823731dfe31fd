/*
 * Shows one login form that switches between sign-in, sign-up and password-reset layouts by
 * changing which fields and buttons are visible. Each action button checks the typed fields on the
 * UI thread. It then runs the account call through AsyncHelper behind a progress dialog that
 * cannot be cancelled, and shows any failure in errorText. Every stage is announced through
 * publishEvent, which calls the optional callback and then posts an EventOnboarding on the bus. A
 * successful sign-in or registration also stores the email under SAVED_EMAIL, and the sign-in
 * layout reads it back to prefill the username field.
 */
package com.lanrodex.arifzefen.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.event.EventHideInputMethods;
import com.lanrodex.arifzefen.event.EventHideModalFragment;
import com.lanrodex.arifzefen.event.EventInteraction;
import com.lanrodex.arifzefen.event.EventOnboarding;
import com.lanrodex.arifzefen.event.EventOnboarding.OnboardingEventType;
import com.lanrodex.common.fragment.AZBaseFragment;
import com.lanrodex.common.util.AZUtility;
import com.lanrodex.common.util.AsyncHelper;
import com.squareup.otto.Subscribe;

public class AZOnboardingFragment extends AZBaseFragment
{
	/**
	 * Written only after a successful login or registration, so a failed attempt never replaces
	 * the prefilled email.
	 */
	static final String SAVED_EMAIL = "savedEMail";
	/**
	 * isValidPasswod tests with >=, so a five-character password passes and a four-character one
	 * fails. validPasswordDescription spells out "five" in its text, so a change here needs that
	 * string changed too.
	 */
	static final int MIN_PASSWORD_LENGTH = 5;

	/**
	 * Lets the creator of the fragment follow onboarding progress directly; it is called before
	 * the bus event for the same stage.
	 */
	public interface OnboardingInitiatorCallback
	{
		public void onOnboardingEvent(OnboardingEventType eventType);
	}

	public static enum OnboardingType
	{
		SIGN_IN,
		SIGN_UP,
		FORGOT_PASSWORD
	}

	View genderContainer;
	RadioGroup genderRadioGroup;
	RadioButton female;
	RadioButton male;
	EditText username;
	EditText password;
	EditText repeatPassword;
	EditText yearBirth;

	Button signIn;
	Button signUp;
	Button register;
	Button resetPassword;
	Button forgotPassword;
	TextView errorText;

	/**
	 * Sets the starting layout, which onCreateView passes to setupViewFor. The sign-up and
	 * forgot-password buttons change only the visible layout, not this field.
	 */
	OnboardingType type = OnboardingType.SIGN_IN;
	OnboardingInitiatorCallback handler = null;

	public static AZOnboardingFragment newInstance(OnboardingType type)
	{
		AZOnboardingFragment instance = new AZOnboardingFragment();
		// A null type leaves the default SIGN_IN, so passing null gives the sign-in form.
		if(type != null)
		{
			instance.type = type;
		}
		return instance;
	}

	public static AZOnboardingFragment newInstance(OnboardingType type, OnboardingInitiatorCallback handler)
	{
		AZOnboardingFragment instance = newInstance(type);
		// The handler may be null; publishEvent then only posts the bus event.
		instance.handler = handler;
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mContainerView = inflater.inflate(R.layout.az_onboarding_fragment, container, false);
		errorText = (TextView)findViewById(R.id.error_text);
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		repeatPassword = (EditText)findViewById(R.id.repeat_password);
		yearBirth = (EditText)findViewById(R.id.year_birth);
		genderContainer = findViewById(R.id.gender_container);
		genderRadioGroup = (RadioGroup)findViewById(R.id.gender_radio_group);
		female = (RadioButton)findViewById(R.id.female);
		male = (RadioButton)findViewById(R.id.male);
		signIn = (Button)findViewById(R.id.sign_in);
		signUp = (Button)findViewById(R.id.sign_up);
		register = (Button)findViewById(R.id.register);
		resetPassword = (Button)findViewById(R.id.reset_password);
		forgotPassword = (Button)findViewById(R.id.forgot_password);

		// All views must be looked up first, because setupViewFor and the click handlers use every
		// field above without null checks.
		setupViewFor(type);
		setupHandlers();
		return mContainerView;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Hides the keyboard for all four text fields whenever the fragment leaves the foreground.
		hideKeyboard();
	}

	/**
	 * Each case sets the visibility of every view it manages, so the result does not depend on the
	 * previous layout. The username field is never hidden, because all three modes use it. Only
	 * SIGN_IN writes into it, using the saved email with an empty default, so switching to sign-up
	 * or reset keeps whatever the user typed.
	 */
	public void setupViewFor(OnboardingType type)
	{
		// Clears any message from an earlier attempt so it does not carry over into the new
		// layout.
		errorText.setVisibility(View.GONE);
		switch(type)
		{
			case SIGN_IN:
				password.setVisibility(View.VISIBLE);
				repeatPassword.setVisibility(View.GONE);
				yearBirth.setVisibility(View.GONE);
				genderContainer.setVisibility(View.GONE);
				signIn.setVisibility(View.VISIBLE);
				signUp.setVisibility(View.VISIBLE);
				register.setVisibility(View.GONE);
				resetPassword.setVisibility(View.GONE);
				forgotPassword.setVisibility(View.VISIBLE);
				username.setText(AZGlobals.sharedInstance().getValue(SAVED_EMAIL, ""));
				break;

			case SIGN_UP:
				password.setVisibility(View.VISIBLE);
				repeatPassword.setVisibility(View.VISIBLE);
				yearBirth.setVisibility(View.VISIBLE);
				genderContainer.setVisibility(View.VISIBLE);
				signIn.setVisibility(View.GONE);
				signUp.setVisibility(View.GONE);
				register.setVisibility(View.VISIBLE);
				resetPassword.setVisibility(View.GONE);
				forgotPassword.setVisibility(View.GONE);
				break;

			case FORGOT_PASSWORD:
				password.setVisibility(View.GONE);
				repeatPassword.setVisibility(View.GONE);
				yearBirth.setVisibility(View.GONE);
				genderContainer.setVisibility(View.GONE);
				signIn.setVisibility(View.GONE);
				signUp.setVisibility(View.GONE);
				register.setVisibility(View.GONE);
				resetPassword.setVisibility(View.VISIBLE);
				forgotPassword.setVisibility(View.GONE);
				break;
		}
	}

	private void setupHandlers()
	{
		signIn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboard();
				errorText.setVisibility(View.GONE);

				String _username = username.getText().toString();
				final String _password = password.getText().toString();
				// Fields holding only spaces are rejected here instead of being sent. The email is
				// trimmed; the password is sent as typed, as registration sends it.
				if(_username == null || _password == null || _username.trim().length() == 0 || _password.trim().length() == 0)
				{
					errorText.setText("Enter valid email or/and password. Please try again");
					errorText.setVisibility(View.VISIBLE);
					return;
				}

				final String __username = _username.trim();

				AsyncHelper.perform(new AsyncHelper.AsyncTaskInterface()
				{
					// Captured when the task object is built inside the click, on the UI thread,
					// so the dialog and the background call use the activity that was current at
					// the click.
					final Activity activity = getActivity();
					final  ProgressDialog progressDialog = new ProgressDialog(activity);
					// Carries the login result from doInBackgroundThread to onPostExecuteUIThread;
					// it stays false unless login returns true.
					boolean success = false;

					@Override
					public void onPreExecuteUIThread()
					{
						progressDialog.setTitle("Login in progress...");
						progressDialog.setMessage("Please wait");
						progressDialog.setCancelable(false);
						progressDialog.setIndeterminate(true);
						progressDialog.show();
						publishEvent(OnboardingEventType.LOGIN_STARTED);
					}

					@Override
					public void doInBackgroundThread()
					{
						success = UserManager.sharedUserManager().login(__username, _password, activity);
					}

					@Override
					public void onPostExecuteUIThread()
					{
						// On failure the typed text stays in place so the user can correct it; the
						// dialog is dismissed on both branches.
						if(success == false)
						{
							errorText.setText("Invalid email or/and password. Please try again");
							errorText.setVisibility(View.VISIBLE);
							publishEvent(OnboardingEventType.LOGIN_FAILED);
							progressDialog.dismiss();
						}
						else
						{
							// Saved before the modal is hidden, so a sign-in form opened later
							// prefills this address.
							AZGlobals.sharedInstance().setValue(SAVED_EMAIL, __username);
							EventHideModalFragment.Instance(AZOnboardingFragment.this).publish();
							publishEvent(OnboardingEventType.LOGIN_COMPLETED);
							progressDialog.dismiss();
							EventInteraction.AZInteractionType.Login.publish();
						}

					}
				});
			}
		});

		signUp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setupViewFor(OnboardingType.SIGN_UP);
			}
		});

		register.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboard();
				errorText.setVisibility(View.GONE);

				final String _username = username.getText().toString();
				final String _password = password.getText().toString();
				final String _repeatPassword = repeatPassword.getText().toString();
				final String _yearBirth = yearBirth.getText().toString();
				final boolean isFemale = female.isChecked();
				final boolean isMale = male.isChecked();
				String _errorText = "";

				// Every check runs, so all problems are reported together. With an invalid email
				// and a mismatched repeat, the text becomes "A valid email address is
				// required\nPasswords do not match\n", and the trim below drops the last newline.
				if(isValidEmail(_username) == false)
				{
					_errorText += "A valid email address is required\n";
				}
				if(isValidPasswod(_password) == false)
				{
					_errorText += validPasswordDescription() + "\n";
				}
				// Compares the raw strings, so "abcde" and "abcde " count as different.
				if(_password != null && _password.equals(_repeatPassword) == false)
				{
					_errorText += "Passwords do not match\n";
				}

				if(isValidBirthYear(_yearBirth) == false)
				{
					_errorText += "Year of birth must be four numeric digits\n";
				}

				// Guarantees that at least one button is checked, which the gender code below
				// relies on: it sends "F" when female is checked and "M" otherwise.
				if(isFemale == false && isMale == false)
				{
					_errorText += "Select a gender";
				}

				if(_errorText.length() > 0)
				{
					errorText.setText("Please fix the following error(s) and try again:\n" + _errorText.trim());
					errorText.setVisibility(View.VISIBLE);
					return;
				}

				AsyncHelper.perform(new AsyncHelper.AsyncTaskInterface()
				{
					final Activity activity = getActivity();
					final  ProgressDialog progressDialog = new ProgressDialog(activity);
					String error = null;

					@Override
					public void onPreExecuteUIThread()
					{
						progressDialog.setTitle("Creating your accout...");
						progressDialog.setMessage("Please wait");
						progressDialog.setCancelable(false);
						progressDialog.setIndeterminate(true);
						progressDialog.show();
						publishEvent(OnboardingEventType.REGISTER_STARTED);
					}

					@Override
					public void doInBackgroundThread()
					{
						// A non-null string is shown to the user as it is; null means the account
						// was created.
						error = UserManager.sharedUserManager().register(_username, _password, _yearBirth, (isFemale ? "F" : "M"), activity);
					}

					@Override
					public void onPostExecuteUIThread()
					{
						if(error != null)
						{
							errorText.setText(error);
							errorText.setVisibility(View.VISIBLE);
							publishEvent(OnboardingEventType.REGISTER_FAILED);
							progressDialog.dismiss();
						}
						else
						{
							// Saved exactly as typed; isValidEmail has already required the whole
							// string to match the email pattern.
							AZGlobals.sharedInstance().setValue(SAVED_EMAIL, _username);
							EventHideModalFragment.Instance(AZOnboardingFragment.this).publish();
							publishEvent(OnboardingEventType.REGISTER_COMPLETED);
							progressDialog.dismiss();
							EventInteraction.AZInteractionType.Register.publish();
						}
					}
				});
			}
		});

		resetPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboard();
				errorText.setVisibility(View.GONE);

				final String _email = username.getText().toString();
				String _errorText = null;
				// Only the username field is read; the password fields are hidden in this layout
				// and ignored.
				if((isValidEmail(_email)) == false)
				{
					_errorText = "A valid email address required";
				}
				if(_errorText != null)
				{
					errorText.setText(_errorText);
					errorText.setVisibility(View.VISIBLE);
					return;
				}

				AsyncHelper.perform(new AsyncHelper.AsyncTaskInterface()
				{
					final Activity activity = getActivity();
					final  ProgressDialog progressDialog = new ProgressDialog(activity);
					boolean success = false;

					@Override
					public void onPreExecuteUIThread()
					{
						progressDialog.setTitle("Resetting your password...");
						progressDialog.setMessage("Please wait");
						progressDialog.setCancelable(false);
						progressDialog.setIndeterminate(true);
						progressDialog.show();
						publishEvent(OnboardingEventType.REGISTER_STARTED);
					}

					@Override
					public void doInBackgroundThread()
					{
						success = UserManager.sharedUserManager().resetPassword(_email);
					}

					@Override
					public void onPostExecuteUIThread()
					{
						if(success == false)
						{
							errorText.setText("Error. Please try again");
							errorText.setVisibility(View.VISIBLE);
							publishEvent(OnboardingEventType.PASSWORD_RESET_FAILED);
							progressDialog.dismiss();
						}
						else
						{
							// On success the modal is hidden without writing SAVED_EMAIL.
							publishEvent(OnboardingEventType.PASSWORD_RESET_COMPLETED);
							progressDialog.dismiss();
							EventHideModalFragment.Instance(AZOnboardingFragment.this).publish();
						}
					}
				});
			}
		});

		forgotPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setupViewFor(OnboardingType.FORGOT_PASSWORD);
			}
		});
	}

	private void hideKeyboard()
	{
		// All four fields are passed in turn, so whichever one holds focus is covered; fields
		// hidden in the current layout are passed as well.
		AZUtility.hideKeyboard(getActivity(), username);
		AZUtility.hideKeyboard(getActivity(), password);
		AZUtility.hideKeyboard(getActivity(), repeatPassword);
		AZUtility.hideKeyboard(getActivity(), yearBirth);
	}

	@Subscribe
	public void onEventHideInputMethods(EventHideInputMethods event)
	{
		hideKeyboard();
	}

	public static final boolean isValidEmail(CharSequence target)
	{
		if (target == null)
		{
			return false;
		}
		else
		{
			// The whole text has to match, so leading or trailing spaces make an address invalid.
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	public static final boolean isValidPasswod(CharSequence target)
	{
		if (target == null)
		{
			return false;
		}
		else
		{
			// Counts characters only and does not check what kind they are; spaces count too.
			return (target.length() >= MIN_PASSWORD_LENGTH ? true : false);
		}
	}

	public static final boolean isValidBirthYear(String year)
	{
		// The length test uses the trimmed text but the digit pattern runs on the raw text. So
		// "1990" passes, "199" and "19a0" fail, and " 1990" fails on its space even though its
		// trimmed length is four.
		if(year == null || year.trim().length() != 4)
		{
			return false;
		}
		else
		{
			return year.matches("^[0-9]+$");
		}
	}

	public static final String validPasswordDescription()
	{
		return "A valid password with at least five characters long";
	}

	private void publishEvent(OnboardingEventType event)
	{
		// The callback runs first and the bus event second, both on the calling thread.
		if(handler != null)
		{
			handler.onOnboardingEvent(event);
		}
		EventOnboarding.newInstance(event).publish();
	}
}
