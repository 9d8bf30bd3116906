/*
 * Shows a list of work orders as swipeable pages in a ViewPager. The inner Tasker loads the list
 * in the background, either by parsing JSON strings from the launching intent's "bundleKey" bundle
 * (online filter) or by querying the local database, then builds the adapter on the main thread.
 * onCreate needs that bundle, wires the hidden toolbar, the floating add button and two step
 * buttons, and starts the first load through refreshPager. Page fragments register through
 * setFragment and become the target for the add button, pager scroll state and new photos. After a
 * RESULT_OK result, the photo path set through setmCurrentPhotoPath is checked, resized and handed
 * to the current fragment.
 */
package org.ixvito.emteclient.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.software.shell.fab.ActionButton;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.ixvito.emteclient.MyUtils;
import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.adapters.OTPagesAdapter;
import org.ixvito.emteclient.beans.InfoMovilJSON;
import org.ixvito.emteclient.beans.OTFilter;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.OrdenTrabajoCorrectivoJSON;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;
import org.ixvito.emteclient.fragments.OTPageFragmentInterface;

public class OTNavigationActivity extends AppCompatActivity
{
	private static final String LOG_TAG = OTNavigationActivity.class.getSimpleName();
	/**
	 * Request code that onActivityResult matches before checking the photo file or searching
	 * MediaStore; a camera request must use it for that check to run.
	 */
	private static final int IMAGE_CAMERA_SELECT = 11;

	private ActionButton actionButton;
	private OTFilter     filter;
	/**
	 * Path where the photo is expected; it is saved under "imagePath" so it survives the activity
	 * being recreated while another activity is in front.
	 */
	private String       mCurrentPhotoPath;

	/**
	 * Last fragment reported through setFragment; it stays null until a page registers, which is
	 * why the add button checks it.
	 */
	private OTPageFragmentInterface currentFragment;

	private OTPagesAdapter mAdapter;

	private ViewPager mPager;

	/**
	 * Both branches of doInBackground assign a new list here, and onPostExecute hands the current
	 * list to a new adapter.
	 */
	private List<OrdenTrabajo> ordenes = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_ot_pager);

		if (savedInstanceState != null)
		{
			// Restore value of members from saved state
			if (savedInstanceState.containsKey("imagePath"))
				mCurrentPhotoPath = savedInstanceState.getString("imagePath");
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The toolbar is hidden but still installed as the action bar, and setTitle keeps writing
		// the current order's name to it.
		toolbar.setVisibility(View.GONE);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Without this extra there is no filter or order data, so the activity closes, and the
		// return stops the code below from reading a null bundle.
		if (!getIntent().hasExtra("bundleKey"))
		{
			finish();
			return;
		}
		Bundle bundle = getIntent().getBundleExtra("bundleKey");

		filter = bundle.getParcelable("filter");

		actionButton = (ActionButton) findViewById(R.id.action_button);
		actionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (currentFragment != null)
					currentFragment.onAddButtonPressed();
			}
		});

		mPager = (ViewPager) findViewById(R.id.pager);

		// Loading runs asynchronously, so the pager gets its adapter only in Tasker.onPostExecute,
		// not before this method ends.
		refreshPager();

		// Whatever its id says, this button steps back one page and does nothing on page 0.
		findViewById(R.id.goto_first).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int current = mPager.getCurrentItem();
				if (current == 0)
					return;
				mPager.setCurrentItem(current - 1, true);
			}
		});

		// Steps forward one page and stops at the adapter's last index.
		findViewById(R.id.goto_last).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int current = mPager.getCurrentItem();
				if (current == (mAdapter.getCount() - 1))
					return;
				mPager.setCurrentItem(current + 1, true);
			}
		});

		// The add button starts hidden; actionButtonShow and actionButtonHide toggle it and print,
		// then swallow, any exception.
		actionButtonHide();
	}

	/**
	 * An order matches only when both id and type ordinal are equal, so orders that share an id
	 * but differ in type stay separate. Only the first match is removed, and nothing changes when
	 * no order matches.
	 */
	public void removeOT(OrdenTrabajo ot)
	{
		OrdenTrabajo otRem = null;
		for (OrdenTrabajo o : ordenes)
		{
			if (o.getOtId() == ot.getOtId() && o.getType().ordinal() == ot.getType().ordinal())
			{
				otRem = o;
				break;
			}
		}
		if (otRem != null)
			ordenes.remove(otRem);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// The path is stored even when null; onCreate then restores null, which skips the photo
		// lookup in onActivityResult.
		savedInstanceState.putString("imagePath", mCurrentPhotoPath);
	}

	public void setmCurrentPhotoPath(String path)
	{
		mCurrentPhotoPath = path;
	}

	/**
	 * Each call starts a new Tasker, which replaces the order list and builds a new adapter.
	 */
	public void refreshPager()
	{
		Tasker tasker = new Tasker(getApplicationContext());
		tasker.execute();
	}

	public void actionButtonShow()
	{
		try
		{
			actionButton.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void actionButtonHide()
	{
		try
		{
			actionButton.hide();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void setTitle(String title)
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(title);
	}

	/**
	 * The given fragment becomes the target of the add button, scroll state and photos. A failure
	 * while reading its current order's name is printed and leaves the title unchanged.
	 */
	public void setFragment(OTPageFragmentInterface src)
	{
		currentFragment = src;
		try
		{
			setTitle(currentFragment.getCurrentOT().getOtNombreCompleto());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored entirely.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == IMAGE_CAMERA_SELECT && mCurrentPhotoPath != null)
			{ //Revisamos si la imagen fue en realidad capturada (saludos al ESC key!)
				try
				{
					String[] projection = {
							MediaStore.Images.Thumbnails._ID,
							MediaStore.Images.Thumbnails.IMAGE_ID,
							MediaStore.Images.Thumbnails.KIND,
							MediaStore.Images.Media.DATA};
					String selection    = MediaStore.Images.Thumbnails.KIND + "=" + MediaStore.Images.Thumbnails.MINI_KIND;

					File photo = new File(mCurrentPhotoPath);
					// A file that exists and is over 100 bytes counts as written. A missing or
					// near-empty file, for example a 0-byte placeholder, triggers a lookup of the
					// newest image in MediaStore.
					if (photo.exists() && photo.length() > 100)
					{
						//photo seems to be fine
						Log.d(LOG_TAG, "IMAGE from file " + mCurrentPhotoPath);
					}
					else
					{
						// Any query failure leaves this block through break thumbLookup, so
						// mCurrentPhotoPath keeps its old value.
						thumbLookup:
						{
							// Sorting by descending _ID puts the newest mini thumbnail in the
							// first row.
							String   orderBy = MediaStore.Images.Thumbnails._ID + " DESC";
							String   largeImagePath;
							long     lastcapturedimgid;
							CursorLoader imagecursor = new CursorLoader(this, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
									projection, selection, null, orderBy);
							Cursor        lastImageCursor = null;
							try
							{
								lastImageCursor = imagecursor.loadInBackground();
								lastImageCursor.moveToFirst();
								lastcapturedimgid = lastImageCursor.getLong(lastImageCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								Toast.makeText(this, "Error al recuperar la foto", Toast.LENGTH_LONG).show();
								Log.d(LOG_TAG, "file:" + mCurrentPhotoPath);
								break thumbLookup;
							}
							finally
							{
								lastImageCursor.close();
							}

							// The second query reads the full-size image table, newest first, and
							// takes the file path from its DATA column.
							projection = new String[2];
							projection[0] = MediaStore.Images.Media._ID;
							projection[1] = MediaStore.Images.Media.DATA;
							orderBy = MediaStore.Images.Media._ID + " DESC";
							//req a parte por la consulta del MINI_KIND
							selection = null;
							imagecursor = new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									projection, selection, null, orderBy);
							lastImageCursor = null;
							largeImagePath = "";
							try
							{
								lastImageCursor = imagecursor.loadInBackground();
								lastImageCursor.moveToFirst();
								largeImagePath = lastImageCursor.getString(lastImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
								Log.d(LOG_TAG, "captured image largeImagePath:" + largeImagePath);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								Toast.makeText(this, "Error al recuperar la foto", Toast.LENGTH_LONG).show();
								break thumbLookup;
							}
							finally
							{
								lastImageCursor.close();
							}

							// This URI is built from the thumbnail's image id and is used only for
							// the log line below.
							Uri uriLargeImage = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(lastcapturedimgid));

							Log.d(LOG_TAG, "captured image uriLargeImage:" + uriLargeImage.getPath());

							// Reached only when the query found the image, as the thumbnail
							// lookup's failure also keeps the old path.
							mCurrentPhotoPath = largeImagePath;
							Log.d(LOG_TAG, "IMAGE from database");
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// These steps run after any RESULT_OK result, using whatever path is stored at this
			// point.
			Log.e(LOG_TAG, "IMAGE " + mCurrentPhotoPath);
			MyUtils.resizeImageAndSaveToFile(mCurrentPhotoPath, getResources().getInteger(R.integer.max_photo_size_px));
			currentFragment.onNewPhoto(mCurrentPhotoPath);
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
	 * thread; all of them read and write the outer activity's fields.
	 */
	public class Tasker extends AsyncTask<Void, Void, Integer>
	{

		ProgressDialog ringProgressDialog;

		private final Context    context;
		final         InfoMovilJSON info = new InfoMovilJSON();

		public Tasker(Context context)
		{
			this.context = context;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Fills info with the OS release, device id, model, manufacturer, Android id and,
			// below, the app's version code and name.
			info.setVersionAndroid(Build.VERSION.RELEASE);
			TelephonyManager tManager = (TelephonyManager) OTNavigationActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
			info.setIMEI(Utils.getDeviceId(context));
			info.setModelo(Build.MODEL);
			info.setFabricante(Build.MANUFACTURER);
			info.setAndroidUUID(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

			// If the package is not found, the version fields stay unset and loading continues.
			try
			{
				PackageInfo pInfo = OTNavigationActivity.this.getPackageManager().getPackageInfo(OTNavigationActivity.this.getPackageName(), 0);
				info.setVersionCode(pInfo.versionCode);
				info.setVersionName(pInfo.versionName);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			ringProgressDialog = new ProgressDialog(OTNavigationActivity.this);
			ringProgressDialog.setMessage(getString(R.string.sincronizando));
			ringProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			try
			{
				// Exceptions from dismissing the dialog are ignored, for example when its window
				// is already gone.
				if (ringProgressDialog != null)
				{
					if (ringProgressDialog.isShowing())
					{
						ringProgressDialog.dismiss();
					}
				}
			}
			catch (Exception ex)
			{/*Ok*/}

			// With no orders the activity is asked to finish, but the code below still sets an
			// empty adapter.
			if (ordenes.size() == 0)
			{
				finish();
			}

			// Instantiate a ViewPager and a PagerAdapter.
			mAdapter = new OTPagesAdapter(getSupportFragmentManager(), ordenes);
			mPager = (ViewPager) findViewById(R.id.pager);

			// On the first load the page comes from the "position" extra, defaulting to 0. When
			// the pager already has an adapter, as on a refresh, it stays on its current page.
			Bundle bundle = getIntent().getBundleExtra("bundleKey");
			int current = bundle.getInt("position", 0);
			if (mPager.getAdapter() != null)
			{
				current = mPager.getCurrentItem();
			}
			mPager.setAdapter(mAdapter);
			if (ordenes.size() > 0)
			{
				mPager.setCurrentItem(current, false);
			}

			// On the last page the forward button is hidden, and on the first page the back button
			// is hidden. With 3 pages at index 1 both show; with 1 page both are hidden because 0
			// equals count minus 1 and the count is not above 1.
			if (current == mAdapter.getCount() - 1)
			{
				findViewById(R.id.goto_last).setVisibility(View.INVISIBLE);
				if (mAdapter.getCount() > 1)
				{
					findViewById(R.id.goto_first).setVisibility(View.VISIBLE);
				}
				else
				{
					findViewById(R.id.goto_first).setVisibility(View.INVISIBLE);
				}
			}
			else if (current == 0)
			{
				findViewById(R.id.goto_first).setVisibility(View.INVISIBLE);
				if (mAdapter.getCount() > 1)
				{
					findViewById(R.id.goto_last).setVisibility(View.VISIBLE);
				}
				else
				{
					findViewById(R.id.goto_last).setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				findViewById(R.id.goto_first).setVisibility(View.VISIBLE);
				findViewById(R.id.goto_last).setVisibility(View.VISIBLE);
			}

			mPager.setPageMargin(0);
			// setOnPageChangeListener replaces the previous listener, so repeated refreshes do not
			// stack listeners.
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{

				}

				@Override
				public void onPageSelected(int position)
				{
					Log.d(LOG_TAG, "@@@ onPageSelected position:" + position);
					// Applies the same visibility rules as onPostExecute to each newly selected
					// page.
					if (position == (mAdapter.getCount() - 1))
					{
						findViewById(R.id.goto_last).setVisibility(View.INVISIBLE);
						if (mAdapter.getCount() > 1)
						{
							findViewById(R.id.goto_first).setVisibility(View.VISIBLE);
						}
						else
						{
							findViewById(R.id.goto_first).setVisibility(View.INVISIBLE);
						}
					}
					else if (position == 0)
					{
						findViewById(R.id.goto_first).setVisibility(View.INVISIBLE);
						if (mAdapter.getCount() > 1)
						{
							findViewById(R.id.goto_last).setVisibility(View.VISIBLE);
						}
						else
						{
							findViewById(R.id.goto_last).setVisibility(View.INVISIBLE);
						}
					}
					else
					{
						findViewById(R.id.goto_last).setVisibility(View.VISIBLE);
						findViewById(R.id.goto_first).setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onPageScrollStateChanged(int state)
				{
					currentFragment.setScrollState(state);
				}
			});
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// Reads the bundle and filter again, so a refresh always uses the intent's original
			// data.
			Bundle bundle = getIntent().getBundleExtra("bundleKey");

			filter = bundle.getParcelable("filter");

			// Online orders come only from the bundle. Preventive JSON is parsed first and
			// corrective JSON second, both into one new list; after a parse error the list keeps
			// whatever was added before it.
			if (filter.isOnline())
			{
				try
				{
					String dataPreventivos  = bundle.getString("dataPreventivos");
					String dataCorrectivos = bundle.getString("dataCorrectivos");
					if (dataPreventivos == null && dataCorrectivos == null)
					{
						finish();
					}
					ordenes = new ArrayList<>();
					if (dataPreventivos != null)
					{
						Type tipoListaOpciones = new TypeToken<ArrayList<OrdenTrabajoJSON>>()
						{}.getType();
						ordenes.addAll(new Gson().fromJson(dataPreventivos, tipoListaOpciones));
					}
					if (dataCorrectivos != null)
					{
						Type tipoListaOpciones = new TypeToken<ArrayList<OrdenTrabajoCorrectivoJSON>>()
						{}.getType();
						ordenes.addAll(new Gson().fromJson(dataCorrectivos, tipoListaOpciones));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Offline orders come from the local database query for the filter.
				ordenes = MyApplication.db.queryForOT(filter);
			}
			// onPostExecute does not use this count and reads ordenes directly.
			return ordenes.size();
		}
	}
}
