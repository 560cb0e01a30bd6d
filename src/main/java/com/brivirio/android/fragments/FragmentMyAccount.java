/*
 * Shows and edits the signed-in user's account. When the view is created, WODMyAccountTask fetches
 * the account, fills the form and loads the profile picture with Picasso. The screen moves between
 * a progress dialog, the form and a retry panel. Submit compares the form with the fetched
 * wodUser, validates it and sends an update; a success copies name, id and email into shared
 * preferences. Tapping the picture checks the storage permission and then offers camera, gallery
 * or removal; camera and gallery results come back to onActivityResult under request codes 0 and 1
 * and both end in imageUploader. A 401 from any task goes to Utils.handleFailure.
 */
package com.brivirio.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.helpshift.Core;
import com.brivirio.android.R;
import com.brivirio.android.activity.ToggleableRadioButton;
import com.brivirio.android.activity.tasks.WODAddMyAccountTask;
import com.brivirio.android.activity.tasks.WODImageUploaderTask;
import com.brivirio.android.activity.tasks.WODMyAccountTask;
import com.brivirio.android.activity.tasks.WODProfileImageLoadingTask;
import com.brivirio.android.activity.tasks.WODRemoveUserImage;
import com.brivirio.android.model.Response.WODAddMyAccountResponse;
import com.brivirio.android.model.Response.WODGetUserResponse;
import com.brivirio.android.model.WODUser;
import com.brivirio.android.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.springframework.http.HttpStatus;

public class FragmentMyAccount extends Fragment {

	/**
	 * Request code for the camera permission; onRequestPermissionsResult matches it and then calls
	 * openCamera.
	 */
	private static final int REQUEST_CAMERA_PERMISSION = 100;

	/**
	 * Request code for the storage permission; onRequestPermissionsResult matches it and then
	 * reopens showChangeProfileAlert.
	 */
	private static final int REQUEST_WRITE_STORAGE_PERMISSION = 200;

	/**
	 * Preview bitmap of the captured or picked image; imageUploader puts it into the view only
	 * after the upload succeeds.
	 */
	Bitmap bm;

	CircleImageView profileImageview;
	SharedPreferences pref;
	/**
	 * Cache file name of the latest camera capture, set by openCamera and handed to
	 * WODProfileImageLoadingTask when request code 0 returns.
	 */
	public static String profileImage;
	TextView genderInfoTxt;
	ProgressBar progressBar;
	LinearLayout retryLayout;
	RelativeLayout myAccountLayout;

	private ToggleableRadioButton radioSexButton;
	private RadioGroup radioSexGroup;
	private TextView emailIdEditTxt;
	private EditText firstNameEditTxt, lastNameEditTxt, phoneNoEditTxt;
	Typeface robotoCondensedBold, robotoCondensedRegular;
	private WODUser wodUser;
	/**
	 * Message shown by the progress dialogs of the update, remove and upload tasks.
	 */
	private String AUTH_PROGRESS_MSG = "Updating.";
	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	/**
	 * Host activity, cast in onAttach; preferences, fonts, permission checks, the content resolver
	 * and dialogs all go through it, so these need the fragment to be attached.
	 */
	private FragmentActivity myContext;

	private static final String PREFS_FILE = "WODGlobalPrefs";

	private View mLayout;

	private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

	/**
	 * Picasso callback that holds a progress bar; its own methods do nothing, and
	 * getMyAccountDetails overrides both to hide the bar.
	 */
	private class ImageLoadedCallback implements Callback {
		ProgressBar progressBar;

		ImageLoadedCallback(ProgressBar progBar) {
			progressBar = progBar;
		}

		@Override
		public void onError() {
		}

		@Override
		public void onSuccess() {
		}
	}

	/**
	 * Builds a new fragment whose arguments bundle holds text under TEXT_FRAGMENT; it is an
	 * instance method, so calling it needs an existing fragment.
	 */
	public FragmentMyAccount newInstance(String text) {
		FragmentMyAccount f = new FragmentMyAccount();
		Bundle b = new Bundle();
		b.putString(TEXT_FRAGMENT, text);

		f.setArguments(b);

		return f;
	}

	/**
	 * Casts the context to FragmentActivity, so a host that is not one throws ClassCastException;
	 * onCreateView and every later handler read myContext.
	 */
	public void onAttach(Context context) {
		myContext = (FragmentActivity) context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The same preferences object is passed to every task constructor and to
		// Utils.handleFailure.
		pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		final View rootView = inflater.inflate(R.layout.fragment_my_account,
				container, false);
		// Both fonts are loaded from assets each time the view is created.
		robotoCondensedRegular = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Regular.ttf");
		robotoCondensedBold = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Bold.ttf");

		radioSexGroup = (RadioGroup) rootView.findViewById(R.id.userGenderRadioGroup);
		genderInfoTxt = (TextView) rootView.findViewById(R.id.genderInfoTxt);
		genderInfoTxt.setTypeface(robotoCondensedBold);

		ToggleableRadioButton radioSexButton_m = (ToggleableRadioButton) rootView.findViewById(R.id.maleRadioButton);
		ToggleableRadioButton radioSexButton_f = (ToggleableRadioButton) rootView.findViewById(R.id.femaleRadioButton);
		radioSexButton_m.setTypeface(robotoCondensedRegular);
		radioSexButton_f.setTypeface(robotoCondensedRegular);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		mLayout = rootView.findViewById(R.id.main_layout);

		TextView retryLabelTxt = (TextView) rootView.findViewById(R.id.retryLabelTxt);
		retryLabelTxt.setTypeface(robotoCondensedRegular);

		Button retryButton = (Button) rootView.findViewById(R.id.retryButton);
		retryButton.setTypeface(robotoCondensedBold);

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry runs the whole fetch again, which hides both panels before the new
				// request.
				getMyAccountDetails();

			}
		});

		retryLayout = (LinearLayout) rootView.findViewById(R.id.retryLayout);
		// The retry panel and the form both stay hidden until the fetch result chooses one of
		// them.
		retryLayout.setVisibility(View.GONE);

		myAccountLayout = (RelativeLayout) rootView.findViewById(R.id.myAccountLayout);
		myAccountLayout.setVisibility(View.GONE);

		TextView firstNameTxt = (TextView) rootView.findViewById(R.id.firstNameTxt);
		firstNameTxt.setTypeface(robotoCondensedBold);

		TextView lastNameTxt = (TextView) rootView.findViewById(R.id.lastNameTxt);
		lastNameTxt.setTypeface(robotoCondensedBold);

		TextView userGenderTxt = (TextView) rootView.findViewById(R.id.userGenderTxt);
		userGenderTxt.setTypeface(robotoCondensedBold);

		TextView emailIdTxt = (TextView) rootView.findViewById(R.id.emailIdTxt);
		emailIdTxt.setTypeface(robotoCondensedBold);

		TextView phoneNoTxt = (TextView) rootView.findViewById(R.id.phoneNoTxt);
		phoneNoTxt.setTypeface(robotoCondensedBold);

		firstNameEditTxt = (EditText) rootView.findViewById(R.id.firstNameEditTxt);
		firstNameEditTxt.setTypeface(robotoCondensedRegular);

		lastNameEditTxt = (EditText) rootView.findViewById(R.id.lastNameEditTxt);
		lastNameEditTxt.setTypeface(robotoCondensedRegular);

		emailIdEditTxt = (TextView) rootView.findViewById(R.id.emailIdEditTxt);
		emailIdEditTxt.setTypeface(robotoCondensedRegular);

		phoneNoEditTxt = (EditText) rootView.findViewById(R.id.phoneNoEditTxt);
		phoneNoEditTxt.setTypeface(robotoCondensedRegular);

		Button submitBtn = (Button) rootView.findViewById(R.id.button_submit);
		submitBtn.setTypeface(robotoCondensedBold);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String gender;

				// get selected radio button from radioGroup
				int selectedId = radioSexGroup.getCheckedRadioButtonId();

				// find the radiobutton by returned id
				radioSexButton = (ToggleableRadioButton) rootView.findViewById(selectedId);

				// NO_ID means no button is checked, and a single space is then sent as the gender. A
				// checked button whose label is "Male" in any case maps to "M". Any other checked
				// button maps to "F".
				if (selectedId != View.NO_ID) {
					gender = radioSexButton.getText().toString().equalsIgnoreCase("Male") ? "M" : "F";
				} else {
					gender = " ";
				}
				// Nothing is validated or sent unless at least one field differs from the fetched
				// values; a null from the server counts as "", so an empty field matches a missing
				// value. With no button checked, gender is " ", which differs from a stored null
				// or empty gender, so that submit goes on to the checks.
				if (!(getNonNullString(wodUser.getUser().getFirst_name()).equals(firstNameEditTxt.getText().toString()) &&
						getNonNullString(wodUser.getUser().getLast_name()).equals(lastNameEditTxt.getText().toString()) &&
						getNonNullString(wodUser.getUser().getGender()).equals(gender) && getNonNullString(wodUser.getUser().getPhone_number()).equals(phoneNoEditTxt.getText().toString()))) {
					// First name is required; equalsIgnoreCase("") is true only for an empty
					// field, so whitespace alone passes.
					if (firstNameEditTxt.getText().toString().equalsIgnoreCase("")) {
						Utils.error("Error", "Please enter first name", getActivity());
						return;
					}
					// Phone is optional, but a non-empty value must pass validatePhoneNumber.
					if (!phoneNoEditTxt.getText().toString().isEmpty() && !validatePhoneNumber(phoneNoEditTxt.getText().toString())) {
						Utils.error("Error", "Please enter valid phone number", getActivity());
						return;
					}

					// The edits are written into wodUser, which is sent as the request, and taken
					// back if the update fails, so a later change check compares against what the
					// server holds.
					hideSoftKeyboard();
					final String oldFirstName = wodUser.getUser().getFirst_name();
					final String oldLastName = wodUser.getUser().getLast_name();
					final String oldPhoneNumber = wodUser.getUser().getPhone_number();
					final String oldGender = wodUser.getUser().getGender();
					wodUser.getUser().setFirst_name(firstNameEditTxt.getText().toString());
					wodUser.getUser().setLast_name(lastNameEditTxt.getText().toString());
					wodUser.getUser().setPhone_number(phoneNoEditTxt.getText().toString());
					wodUser.getUser().setGender(gender);
					// The task gets the preferences and runs with wodUser as its only argument;
					// onPostExecute runs on the main thread.
					new WODAddMyAccountTask(pref) {
						// onPreExecute replaces this initial dialog with the one it shows, and
						// that shown dialog is the one onPostExecute dismisses.
						ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

						protected void onPreExecute() {
							dialog = ProgressDialog.show(getActivity(), "",
									AUTH_PROGRESS_MSG, true);
						}

						@Override
						protected void onPostExecute(WODAddMyAccountResponse response) {
							dialog.dismiss();
							// Only a non-null response whose header code is "200" counts as
							// success; a null response or any other code restores the old values.
							if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {
								SharedPreferences.Editor editor = pref.edit();
								// Stored as first and last name joined by one space, e.g. "Ana"
								// and "" give "Ana ".
								editor.putString("USERNAME", wodUser.getUser().getFirst_name() + " " + wodUser.getUser().getLast_name());
								editor.putString("USERID", wodUser.getUser().getUser_id());
								editor.putString("EMAILID", wodUser.getUser().getEmail());
								editor.apply();
								// Reads the just-written values back from preferences and passes
								// them to Core.setNameAndEmail.
								Core.setNameAndEmail(pref.getString("USERNAME", ""), pref.getString("EMAILID", ""));
								Toast.makeText(getActivity(), "Your details updated successfully", Toast.LENGTH_LONG).show();
							} else {
								wodUser.getUser().setFirst_name(oldFirstName);
								wodUser.getUser().setLast_name(oldLastName);
								wodUser.getUser().setPhone_number(oldPhoneNumber);
								wodUser.getUser().setGender(oldGender);
								// getHttpStatus comes from the task; a 401 goes to
								// Utils.handleFailure in place of the error dialog.
								if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
									Utils.handleFailure(getActivity(), pref);
									return;
								}
								Utils.error("Error", "Failed to update your details, try again later", getActivity());
							}
						}
					}.execute(wodUser);
				}


			}
		});
		profileImageview = (CircleImageView) rootView.findViewById(R.id.profileImageview);
		profileImageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The storage permission is checked before the photo menu opens, for every option
				// including gallery and remove.
				int permissionStorageCheck = ContextCompat.checkSelfPermission(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (permissionStorageCheck != PackageManager.PERMISSION_GRANTED) {

					// When a rationale is due, a snackbar's OK action asks for the permission;
					// otherwise it is asked for at once. Either way the answer arrives in
					// onRequestPermissionsResult.
					if (ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

						Snackbar.make(mLayout, getResources().getString(R.string.storage_permission), Snackbar.LENGTH_INDEFINITE)
								.setAction("OK", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												REQUEST_WRITE_STORAGE_PERMISSION);
									}
								}).setActionTextColor(Color.parseColor("#4FB520")).show();
					}else {
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_PERMISSION);
					}
				} else {
					showChangeProfileAlert();
				}

			}
		});
		// The account is fetched each time the view is created.
		getMyAccountDetails();

		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return rootView;
	}


	/**
	 * Accepts exactly 10 or 11 digits that are not all zero: "0123456789" passes, while
	 * "0000000000" and "123-456-7890" fail. Eleven digits always fit in a long, so parseLong
	 * cannot overflow here.
	 */
	private boolean validatePhoneNumber(String phoneNumber) {
		if (phoneNumber.matches("\\d{10,11}") && Long.parseLong(phoneNumber) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}


	/**
	 * Hides both panels, fetches the account and then shows the form or the retry panel. It is the
	 * only place wodUser is set, and the submit handler relies on it.
	 */
	public void getMyAccountDetails() {
		retryLayout.setVisibility(View.GONE);
		myAccountLayout.setVisibility(View.GONE);
		new WODMyAccountTask(pref){
			ProgressDialog dialog;

			protected void onPreExecute() {
				dialog = ProgressDialog.show(getActivity(), "", "Retrieving your details.", true);
			};

			@Override
			protected void onPostExecute(WODGetUserResponse response) {
				dialog.dismiss();
				try {
					// A null response, a header code other than "200", or a 401 status all lead
					// away from the form.
					if (response != null
					        && "200".equals(response.getHeader().getCode())) {
						myAccountLayout.setVisibility(View.VISIBLE);
						wodUser = response.getData();
						firstNameEditTxt.setText(response.getData().getUser().getFirst_name());
						lastNameEditTxt.setText(response.getData().getUser().getLast_name());
						emailIdEditTxt.setText(response.getData().getUser().getEmail());
						phoneNoEditTxt.setText(response.getData().getUser().getPhone_number());
						// Picture loading and the preference writes below happen only when the
						// server returns an image URL.
						if (response.getData().getUser().getImage_url() != null) {
							try {
								progressBar.setVisibility(View.VISIBLE);
								Uri uri = Uri.parse(Uri.encode(response.getData().getUser().getImage_url(), ALLOWED_URI_CHARS));
								// The image is resized to 300 by 300 and center-cropped, with the
								// default drawable as both placeholder and error image; both
								// callbacks hide the progress bar.
								Picasso.with(myContext.getApplicationContext()).load(uri).error(R.drawable.profile).
										resize(300, 300).centerCrop().placeholder(R.drawable.profile).into(profileImageview, new ImageLoadedCallback(progressBar) {
									@Override
									public void onSuccess() {
										if (progressBar != null) {
											progressBar.setVisibility(View.GONE);
										}
									}

									@Override
									public void onError() {
										if (progressBar != null) {
											progressBar.setVisibility(View.GONE);
										}
									}
								});
								// IMAGE_URL and USERNAME are saved only in this branch, so a user
								// without an image URL leaves both keys as they were.
								SharedPreferences.Editor editor = pref.edit();
								editor.putString("IMAGE_URL", response.getData().getUser().getImage_url());
								editor.putString("USERNAME", response.getData().getUser().getFirst_name()+ " " + response.getData().getUser().getLast_name());
								editor.apply();
							} catch (Exception e) {
							}
						}
						// The gender code is matched ignoring case: "M" or "F" checks a button,
						// and any other value, null included, clears the group.
						if ("M".equalsIgnoreCase(response.getData().getUser().getGender())) {
							radioSexGroup.check(R.id.maleRadioButton);
						} else if ("F".equalsIgnoreCase(response.getData().getUser().getGender())) {
							radioSexGroup.check(R.id.femaleRadioButton);
						} else {
							radioSexGroup.clearCheck();
						}

					} else {
						// On a 401 both panels stay hidden and Utils.handleFailure takes over; any
						// other failure shows the retry panel.
						if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
							myAccountLayout.setVisibility(View.GONE);
							retryLayout.setVisibility(View.GONE);
							Utils.handleFailure(getActivity(), pref);
							return;
						}
						myAccountLayout.setVisibility(View.GONE);
						retryLayout.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					// Any exception while filling the form, such as a response without a header or
					// data, is handled like a failed response.
					e.printStackTrace();
					if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
						myAccountLayout.setVisibility(View.GONE);
						retryLayout.setVisibility(View.GONE);
						Utils.handleFailure(getActivity(), pref);
						return;
					}
					myAccountLayout.setVisibility(View.GONE);
					retryLayout.setVisibility(View.VISIBLE);

				}

			}

		}.execute("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the camera capture and 1 is the gallery pick, matching the
		// startActivityForResult calls.
		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					// The task receives the capture file name and returns the loaded File, or null
					// when there is none.
					new WODProfileImageLoadingTask(){
						ProgressDialog dialog;

						protected void onPreExecute() {
							dialog = ProgressDialog.show(getActivity(), "", "Loading image.", true);
						};

						@Override
						protected void onPostExecute(File tempFile) {
							dialog.dismiss();
							try {
								if(tempFile!=null) {
									// bm is decoded from the file at full size; the upload itself
									// sends the file path.
									bm = BitmapFactory.decodeFile(tempFile
											.getAbsolutePath());
									imageUploader(tempFile.getAbsolutePath());
								} else {
									Toast.makeText(getActivity(),
										"Error while capturing image.", Toast.LENGTH_LONG).show();
									}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getActivity(),
										"Error while capturing image.", Toast.LENGTH_LONG).show();
							}
						}
					}.execute(profileImage);

				}
				break;
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// The picked image's content URI is turned into a file path for the upload and
					// also decoded for the preview.
					Uri selectedImage = data.getData();
					String filePath = getPath(selectedImage);
					try {
						// The preview is scaled to twice the view size.
						bm = Utils.getBitmapFromUri(selectedImage, myContext, profileImageview.getWidth() * 2,
								profileImageview.getHeight() * 2);

					} catch (IOException e) {
						e.printStackTrace();
						bm = null;
					}
					// With no file to send or no image to show, nothing is uploaded.
					if (filePath == null || bm == null) {
						Utils.error("Error", "Failed to update profile image", getActivity());
						break;
					}
					imageUploader(filePath);
				}
				break;
		}
	}

	/**
	 * Resolves a content URI to its MediaStore DATA column from the first row, which is used as
	 * the file path to upload; null when the provider gives no row or no such column.
	 */
	public String getPath(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = myContext.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		// getColumnIndex returns -1 when the provider has no DATA column, so the index is checked
		// before it is read.
		if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) >= 0) {
			path = cursor.getString(cursor
					.getColumnIndex(projection[0]));
		}
		cursor.close();
		return path;
	}

	/**
	 * This method will display "Profile Photo" dialog and user can able to select different options.
	 */
	private void showChangeProfileAlert() {

		// The positions in this string array drive the switch below: 0 takes a photo, 1 picks from
		// the gallery and 2 removes the current image.
		String[] items = getResources().getStringArray(R.array.profileImageItems);
		new MaterialDialog.Builder(myContext)
				.title("Profile Photo")
				.items(items).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
				// With autoDismiss off, picking an item does not close the dialog, so each case
				// dismisses it itself where needed.
				switch (which) {
					case 0:
						// The camera needs its own permission on top of the storage one checked
						// before this dialog opened.
						int permissionCheck = ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA);
						if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

							if (ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA)) {
								// Only the rationale path closes the dialog before the snackbar;
								// the direct request leaves it open behind the system prompt.
								dialog.dismiss();
								Snackbar.make(mLayout, getResources().getString(R.string.camera_permission), Snackbar.LENGTH_INDEFINITE)
										.setAction("OK", new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												requestPermissions(new String[]{Manifest.permission.CAMERA},
														REQUEST_CAMERA_PERMISSION);
											}
										}).setActionTextColor(Color.parseColor("#4FB520")).show();
							} else {
								requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
							}
						} else {
							dialog.dismiss();
							openCamera();
						}
						break;
					case 1:
						dialog.dismiss();
						Intent openFlipkartIntent = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

						openFlipkartIntent.setType("image/*");

						// The chooser result comes back as request code 1.
						startActivityForResult(Intent.createChooser(openFlipkartIntent, "Open with"), 1);
						break;
					case 2:
						dialog.dismiss();
						removeUserImage();
						break;

				}
			}
		}).positiveText("Cancel").canceledOnTouchOutside(false).autoDismiss(false).
				positiveColor(Color.parseColor("#027AFF")).
				onPositive(new MaterialDialog.SingleButtonCallback() {
					// The positive button, labeled Cancel, only closes the dialog.
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Launches camera to capture image for profile image
	 */
	private void openCamera() {
		// Without a camera feature the user gets a toast and no capture starts.
		boolean hasCameraFeature = myContext.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		if (hasCameraFeature) {
			Intent takePicture = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// A new random name for each capture, so each goes to a different cache file; a view
			// made anew before the result comes keeps it.
			profileImage = getImageFileName();
			File tempFile = new File(Utils.getCacheDirectory(getActivity()), profileImage);
			// The authority is the package name plus ".provider", so a FileProvider with that
			// authority must cover the cache directory, or getUriForFile throws.
			Uri tempUri = FileProvider.getUriForFile(myContext,
					myContext.getApplicationContext().getPackageName()
							+ ".provider", tempFile);
			// The empty file is created ahead of the capture; a failure is only logged and the
			// capture still starts.
			if(!tempFile.exists()) {
				try {
					tempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			takePicture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
			// The capture writes into tempUri and returns under request code 0.
			startActivityForResult(takePicture, 0);
		} else {
			Toast.makeText(myContext.getBaseContext(),
					"Camera is not available.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Generates random image name
	 */
	private String getImageFileName() {
		// A random UUID followed by ".png".
		return UUID.randomUUID().toString() + ".png";
	}

	/**
	 * This method will remove the existing user profile image
	 */
	protected void removeUserImage() {
		// Removes the image on the server; on success the view shows the default drawable and
		// IMAGE_URL is dropped from preferences.
		new WODRemoveUserImage(pref){
			ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());
			protected void onPreExecute() {
				dialog = ProgressDialog.show(getActivity(), "",
						AUTH_PROGRESS_MSG, true);
			};

			@Override
			protected void onPostExecute(Boolean success) {
				dialog.dismiss();
				if (success) {
					profileImageview.setImageResource(R.drawable.profile);
					Toast.makeText(getActivity(),
							"Profile image removed successfully",
							Toast.LENGTH_LONG).show();
					SharedPreferences.Editor editor = pref.edit();
					editor.remove("IMAGE_URL");
					editor.apply();
				} else {
					// A 401 goes to Utils.handleFailure; any other failure shows an error dialog.
					if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
						Utils.handleFailure(getActivity(), pref);
						return;
					}
					Utils.error("Error", "Failed to remove profile image",
							getActivity());
				}
			}
		}.execute("");
	}

	/**
	 * This method will provide facility to upload an image
	 */
	protected void imageUploader(String path) {
		// Uploads the file at path, with preferences and activity passed to the task; the view
		// takes bm only after a successful upload.
		new WODImageUploaderTask(pref, getActivity()){
			ProgressDialog dialog = new ProgressDialog(myContext
					.getBaseContext());

			protected void onPreExecute() {
				dialog = ProgressDialog.show(getActivity(), "",
						AUTH_PROGRESS_MSG, true);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				dialog.dismiss();
				if (success) {
					profileImageview.setImageBitmap(bm);
					Toast.makeText(getActivity(),
							"Profile image updated successfully",
							Toast.LENGTH_LONG).show();
				} else {
					// On failure the view keeps its old image; a 401 goes to Utils.handleFailure.
					if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
						Utils.handleFailure(getActivity(), pref);
						return;
					}
					Utils.error("Error", "Failed to update profile image",
							getActivity());
				}
			}

		}.execute(path);
	}

	/**
	 * This method will hide the soft keyboard
	 */
	public void hideSoftKeyboard() {

		// With no focused view there is no window token, so nothing is hidden.
		if (myContext.getCurrentFocus() != null) {
			InputMethodManager  imm = (InputMethodManager) myContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(myContext.getCurrentFocus()
					.getWindowToken(), 0);
		}

	}
	/**
	 * Each request asks for one permission, so only the first grant result is read. A grant
	 * resumes where the flow stopped, and a denial or an empty result does nothing; codes not
	 * handled here go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_WRITE_STORAGE_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showChangeProfileAlert();
			}

		} else if (requestCode == REQUEST_CAMERA_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Maps null to "" so the change check in the submit handler can compare server values with
	 * field text using equals.
	 */
	private String getNonNullString(String value ) {
		if (value == null) {
			return "";
		} else {
			return value;
		}
	}
}
