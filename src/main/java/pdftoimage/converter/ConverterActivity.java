/*
 * Lets the user pick pages of a PDF, opened from a content or file URI or from a "path" extra, and
 * converts the picked pages into image files. onCreate builds the dialogs, the page grid and its
 * listeners, opens a read-only descriptor and calls loadDocument. loadDocument opens the document
 * with PdfiumCore, shows the password dialog again on each PdfPasswordException, and starts
 * DocumentLoadTask over pageList. The selection lives in pageAdapter.selectedPositions, which the
 * grid, the menu and the conversion all share. The convert button leads to prepareConversion
 * (permission, folders, options dialog) and then startConversion, which reopens the file and runs
 * PageConvertTask with progressDialog.
 */
package pdftoimage.converter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.slider.Slider;
import com.google.android.material.snackbar.Snackbar;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;

import app.viewer.PdfViewerFragment;
import app.viewer.ProgressListener;
import app.adapter.PageAdapter;
import app.model.PageItem;
import app.task.DocumentLoadTask;
import app.task.PageConvertTask;
import app.util.FileUtils;
import app.view.ImageFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConverterActivity extends AppCompatActivity
{
	/**
	 * Receives DocumentLoadTask callbacks for one ConverterActivity.
	 */
	public static class PageLoadListener implements DocumentLoadTask.LoadListener
	{
		/**
		 * Back reference to the activity whose load this listener handles; set once in the
		 * constructor.
		 */
		public final ConverterActivity activity;

		public PageLoadListener(ConverterActivity activity)
		{
			this.activity = activity;
		}
	}

	/**
	 * Holds the "viewPDFHintRead" flag that decides whether the viewer hint is shown on launch.
	 */
	public SharedPreferences preferences;

	public ActionBar actionBar;

	public Snackbar hintSnackbar;

	public ProgressDialog progressDialog;

	public ProgressBar progressBar;

	/**
	 * Non-null only when the activity was started with intent data; when it is null, loadDocument
	 * and startConversion fall back to filePath.
	 */
	public Uri fileUri;

	/**
	 * fileName starts as "" so updateTitle can detect that no name was found and use the generic
	 * viewer title instead.
	 */
	public String filePath, fileName = "";

	public DocumentLoadTask loadTask;

	public PageConvertTask convertTask;

	public List<PageItem> pageList;

	public PageAdapter pageAdapter;

	public TextView selectedPagesInfo;

	public Button convertButton;

	public GridView pageGrid;

	/**
	 * Read-only descriptor for the PDF; startConversion replaces it with a freshly opened one
	 * before each conversion.
	 */
	public ParcelFileDescriptor fileDescriptor;

	/**
	 * Becomes true after the first PdfPasswordException; from then on every open, and the viewer
	 * fragment, passes the password.
	 */
	public boolean passwordRequired = false;

	public String password = "";

	/**
	 * Counts password failures; the wrong-password toast appears only from the second failure on.
	 */
	public int passwordAttempts = 0;

	/**
	 * Built once in onCreate and shown again after each failed open.
	 */
	public AlertDialog passwordDialog;

	/**
	 * Created in loadDocument once newDocument succeeds, so it stays null until a document has
	 * opened.
	 */
	public PdfViewerFragment pdfFragment;

	public FragmentManager fragmentManager;

	/**
	 * Read from the launching intent's extras; this activity only stores it.
	 */
	public boolean fromMain = false;

	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		setContentView(R.layout.activity_converter);
		actionBar = this.getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(R.string.select_pages);
		}
		fragmentManager = getSupportFragmentManager();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Range 0 to 100 and not cancelable; startConversion shows it and hands it to
		// PageConvertTask, and onDestroy dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		convertButton = (Button) findViewById(R.id.btn_convert);
		convertButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				ConverterActivity.this.prepareConversion();
			}
		});

		selectedPagesInfo = (TextView) findViewById(R.id.tv_selected_pages_info);
		// Shows 0 of 0 until the load task adds pages.
		selectedPagesInfo.setText(getString(R.string.selected_pages_info, 0, 0));

		pageList = new ArrayList<>();

		pageAdapter = new PageAdapter(this, pageList);
		// Keeps the convert button enabled only while at least one page is selected and refreshes
		// the "selected of total" text, e.g. 3 of 12.
		pageAdapter.listener = new PageAdapter.PageSelectionListener() {
			@Override
			public void onSelectionChanged(List<Integer> selectedPositions)
			{
				if (selectedPositions.size() > 0)
					convertButton.setEnabled(true);
				else
					convertButton.setEnabled(false);

				selectedPagesInfo.setText(getString(R.string.selected_pages_info, selectedPositions.size(), pageAdapter.getCount()));
			}
		};

		pageGrid = (GridView) findViewById(R.id.page_list);

		pageGrid.setAdapter(pageAdapter);
		pageGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Toggles the tapped page: the position is looked up first because remove(int)
				// removes by index, so passing the position itself would remove the wrong entry.
				int index = pageAdapter.selectedPositions.indexOf(position);
				boolean selected;
				if (index > -1)
				{
					pageAdapter.selectedPositions.remove(index);
					selected = false;
				}
				else
				{
					pageAdapter.selectedPositions.add(position);
					selected = true;
				}
				// Marks the cell immediately; the listener call below then updates the button and
				// the count text.
				view.setActivated(selected);
				pageAdapter.listener.onSelectionChanged(pageAdapter.selectedPositions);
			}
		});
		pageGrid.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Adds, hides or shows the PDF viewer on top of the page grid
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
				// Three states cycle: the first long press adds the viewer at the tapped page, the
				// next one hides it, and the one after that shows it again and jumps to the newly
				// tapped page.
				if (!pdfFragment.isAdded())
				{
					pdfFragment.pageNumber = position;
					ft.add(android.R.id.content, pdfFragment);
					ConverterActivity.this.updateTitle();
				}
				else if (!pdfFragment.isHidden())
				{
					ft.hide(pdfFragment);
					ConverterActivity.this.resetTitle();
				}
				else
				{
					ft.show(pdfFragment);
					pdfFragment.pageNumber = position;
					pdfFragment.pdfView.jumpTo(position, false);
					ConverterActivity.this.updateTitle();
				}
				ft.commit();
				return true;
			}
		});

		AlertDialog.Builder passwordBuilder = new AlertDialog.Builder(this);
		passwordBuilder.setTitle(R.string.dialog_title_password);
		passwordBuilder.setCancelable(false);
		// Kept final so the button and show callbacks below can read the typed password.
		final View passwordView = View.inflate(this, R.layout.dialog_password, null);
		final EditText passwordInput = (EditText) passwordView.findViewById(R.id.password);
		passwordBuilder.setView(passwordView);
		passwordBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int btn_id)
			{
				// Stores the typed text and retries the open; passwordRequired is already true, so
				// loadDocument uses this password.
				password = passwordInput.getText().toString();
				loadDocument();
			}
		});
		passwordBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int btn_id)
			{
				// Without a password the document cannot be opened, so cancelling closes the
				// activity.
				ConverterActivity.this.finish();
			}
		});
		passwordDialog = passwordBuilder.create();
		passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog)
			{
				// Posted so that focus and the soft keyboard are requested after the dialog's view
				// is attached.
				passwordInput.post(new Runnable() {
					@Override
					public void run()
					{
						passwordInput.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if (imm != null)
						{
							imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
			}
		});

		CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.container);
		// Indefinite hint; pressing OK saves "viewPDFHintRead" so it is not shown on later
		// launches, while the view-file menu item shows it again regardless.
		hintSnackbar = Snackbar.make(coordinatorLayout, R.string.hint_view_pdf, Snackbar.LENGTH_INDEFINITE);
		hintSnackbar.setAction(R.string.dialog_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("viewPDFHintRead", true);
				editor.apply();
			}
		});

		if (!preferences.getBoolean("viewPDFHintRead", false))
			hintSnackbar.show();

		Intent intent = getIntent();

		fromMain = intent.getBooleanExtra("fromMain", false);

		fileUri = intent.getData();
		if (fileUri != null)
		{
			intent.setData(null);

			try
			{
				String uriScheme = fileUri.getScheme();
				// Only "content" and "file" URIs are accepted; any other scheme ends in the catch
				// below, which shows the message and finishes.
				if (!"content".equals(uriScheme) && !"file".equals(uriScheme))
				{
					throw new Exception(getString(R.string.error_invalid_scheme));
				}

				if (actionBar != null)
				{
					// The name is only looked up when there is an action bar, so otherwise
					// fileName stays "".
					fileName = FileUtils.getFileName(this, fileUri);
					actionBar.setSubtitle(Html.fromHtml("<small>" + fileName + "</small>"));
				}
				fileDescriptor = getContentResolver().openFileDescriptor(fileUri, "r");
				loadDocument();
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
		else
		{
			try
			{
				// Without intent data the activity needs a "path" extra; a missing one finishes
				// the activity with an error toast.
				filePath = intent.getStringExtra("path");
				if (filePath == null)
				{
					throw new Exception(getString(R.string.error_invalid_file_path));
				}
				File file = new File(filePath);
				if (actionBar != null)
				{
					fileName = file.getName();
					actionBar.setSubtitle(Html.fromHtml("<small>" + fileName + "</small>"));
				}
				fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
				loadDocument();
			}
			catch (FileNotFoundException e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				this.finish();
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Running tasks are cancelled with interruption allowed, since their owner is being
		// destroyed.
		super.onDestroy();

		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
			loadTask.cancel(true);

		if (convertTask != null && convertTask.getStatus() == AsyncTask.Status.RUNNING)
			convertTask.cancel(true);

		// Dismissed so its window is not left attached to a finished activity.
		progressDialog.dismiss();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Eight columns in landscape, four in portrait; notifying the adapter makes the grid lay
		// its cells out again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			pageGrid.setNumColumns(8);
		}
		else
		{
			pageGrid.setNumColumns(4);
		}
		pageAdapter.notifyDataSetChanged();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Repeats the column rule because onConfigurationChanged runs only for changes the
		// activity handles itself, not on a fresh start.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			pageGrid.setNumColumns(8);
		}
		else
		{
			pageGrid.setNumColumns(4);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_converter, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.item_select_all:
			// Acts as a toggle: with 3 of 10 pages selected it selects all 10; with 10 of 10 it
			// clears the list.
			if (pageAdapter.selectedPositions.size() < pageAdapter.getCount())
			{
				pageAdapter.selectAll();
			}
			else
			{
				// Clearing directly bypasses the adapter's methods, so the adapter and the
				// listener are notified by hand to refresh cells, button and count.
				pageAdapter.selectedPositions.clear();
				pageAdapter.notifyDataSetChanged();
				pageAdapter.listener.onSelectionChanged(pageAdapter.selectedPositions);
			}
			break;
		case R.id.item_view_file:
			hintSnackbar.show();
			break;
		case android.R.id.home:
			// Up goes through onBackPressed, so it first hides an open viewer instead of leaving
			// the activity.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		// 150 is the request code prepareConversion passes; on a grant the conversion flow
		// restarts, and on a denial nothing happens.
		case 150:
			// Index 1 is WRITE_EXTERNAL_STORAGE, which the conversion needs
			if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
			{
				prepareConversion();
			}
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first hides a visible viewer and restores the page-selection title; only when no
		// viewer is showing does it leave the activity.
		if (pdfFragment != null && !pdfFragment.isHidden() && pdfFragment.isAdded())
		{
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
			ft.hide(pdfFragment);
			ft.commit();
			resetTitle();
		}
		else
			super.onBackPressed();
	}

	public void updateTitle()
	{
		// While the viewer is showing, the file name becomes the title and the subtitle is
		// cleared; resetTitle reverses this.
		if (!fileName.equals(""))
			actionBar.setTitle(fileName);
		else
			actionBar.setTitle(R.string.action_view_pdf);
		actionBar.setSubtitle(null);
	}

	public final void resetTitle()
	{
		actionBar.setTitle(R.string.select_pages);
		actionBar.setSubtitle(Html.fromHtml("<small>" + fileName + "</small>"));
	}

	public final void prepareConversion()
	{
		try
		{
			// Runtime permission checks apply only from API 23; on older versions the permission
			// is granted at install time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					this.requestStoragePermission(150);
					// Stops here; onRequestPermissionsResult calls prepareConversion again once
					// access is granted.
					return;
				}
			}

			// This is the adapter's own list, not a copy, so selection changes made before the
			// dialog is confirmed reach startConversion.
			final List<Integer> selectedPages = pageAdapter.selectedPositions;
			if (selectedPages.size() == 0)
				throw new Exception(getString(R.string.error_no_selected_page));

			final String filesFolder = FileUtils.getStoragePath(this, false);
			if (filesFolder == null)
				throw new Exception(getString(R.string.error_global));

			// Base output folder under the app's storage path; mkdir creates only this last level,
			// so filesFolder must already exist.
			final String folderPath = filesFolder + "/PDF2IMG Files";
			File file = new File(folderPath);
			if (!file.exists() || !file.isDirectory())
			{
				if (!file.mkdir())
					throw new Exception(getString(R.string.error_global));
			}

			final View dialogView = View.inflate(this, R.layout.dialog_convert, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.dialog_title_convert);
			alertDialogBuilder.setView(dialogView);

			// Null listeners let cancel simply dismiss; the convert button gets its own listener
			// after show().
			alertDialogBuilder.setPositiveButton(R.string.dialog_convert, null);
			alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, null);

			final AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

			// Set after show() so that invalid input keeps the dialog open
			final Button confirmButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					try
					{
						String folderName = ((EditText) dialogView.findViewById(R.id.folder_name)).getText().toString().trim();
						if (folderName.isEmpty())
							throw new Exception(getString(R.string.error_empty_folder_name));

						// Each conversion gets its own new subfolder; an existing one is rejected
						// so earlier output is never written into.
						String folderPath = filesFolder + "/PDF2IMG Files/" + folderName;
						File file = new File(folderPath);
						if (file.exists() && file.isDirectory())
							throw new Exception(getString(R.string.error_folder_exists));

						if (!file.mkdir())
							throw new Exception(getString(R.string.error_global));

						// JPG is the default unless the PNG or WEBP radio button is checked.
						ImageFormat imageFormat = ImageFormat.JPG;
						RadioButton rbPNG = (RadioButton) dialogView.findViewById(R.id.rdPNG);
						RadioButton rbWEBP = (RadioButton) dialogView.findViewById(R.id.rdWEBP);
						if (rbPNG.isChecked())
							imageFormat = ImageFormat.PNG;
						else if (rbWEBP.isChecked())
							imageFormat = ImageFormat.WEBP;

						// The slider value is truncated, e.g. 85.7 becomes 85.
						int imageQuality = (int) ((Slider) dialogView.findViewById(R.id.image_quality)).getValue();

						alertDialog.dismiss();

						startConversion(selectedPages, folderPath, imageFormat, imageQuality);
					}
					catch (Exception e)
					{
						// The dialog is dismissed only on success, so after an error it stays open
						// for corrections.
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		catch (Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void requestStoragePermission(final int requestCode)
	{
		// When the system asks for a rationale, an explanation dialog comes first and OK sends the
		// request; deny just closes the dialog.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.app_name);
			alertDialogBuilder.setMessage(R.string.permission_required_message);
			alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ActivityCompat.requestPermissions(ConverterActivity.this, new String[]{Manifest.permission
							.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
				}
			});
			alertDialogBuilder.setNegativeButton(R.string.dialog_deny, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			alertDialogBuilder.show();
		}
		else
		{
			// READ is requested before WRITE, which puts WRITE at index 1 of the grant results
			// that onRequestPermissionsResult checks.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
					.WRITE_EXTERNAL_STORAGE}, requestCode);
		}
	}

	public void startConversion(List<Integer> selectionList, String folderPath, ImageFormat format, int quality)
	{
		final ProgressListener listener = new ProgressListener(this);
		// Only one conversion runs at a time; a running one is cancelled before the new one
		// starts.
		if (convertTask != null && convertTask.getStatus() == AsyncTask.Status.RUNNING)
			convertTask.cancel(true);

		PdfiumCore pdfiumCore;
		PdfDocument doc;
		try
		{
			// The descriptor is reopened because the load task has closed the previous one
			if (fileUri != null)
				fileDescriptor = getContentResolver().openFileDescriptor(fileUri, "r");
			else
				fileDescriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);

			pdfiumCore = new PdfiumCore(this);
			// Opens the document the same way loadDocument does, so a protected file reuses the
			// stored password.
			if (passwordRequired)
				doc = pdfiumCore.newDocument(fileDescriptor, password);
			else
				doc = pdfiumCore.newDocument(fileDescriptor);

			// Shown only after the document has opened; any failure above skips straight to a
			// toast, with no dialog shown and no task started.
			progressDialog.show();

			convertTask = new PageConvertTask(this, pdfiumCore, doc, selectionList, folderPath, format, quality, progressDialog, listener);
			convertTask.execute();
		}
		catch (PdfPasswordException e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		catch (IOException e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		catch (OutOfMemoryError e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void loadDocument()
	{
		PdfiumCore pdfiumCore;
		PdfDocument doc;
		try
		{
			pdfiumCore = new PdfiumCore(this);
			if (passwordRequired)
				doc = pdfiumCore.newDocument(fileDescriptor, password);
			else
				doc = pdfiumCore.newDocument(fileDescriptor);

			// The viewer fragment gets the same source and, only when one is required, the
			// password.
			pdfFragment = fileUri != null ? new PdfViewerFragment(fileUri, passwordRequired ? password : null) : new
					PdfViewerFragment(filePath, passwordRequired ? password : null);

			DocumentLoadTask.LoadListener loadListener = new PageLoadListener(this);
			// A load still running from an earlier attempt is cancelled before the new task
			// starts.
			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
				loadTask.cancel(true);

			// Made visible here as the load begins.
			progressBar.setVisibility(View.VISIBLE);

			// Receives pageList, the same list the adapter displays.
			loadTask = new DocumentLoadTask(this, pdfiumCore, doc, pageList, loadListener);
			loadTask.execute();
		}
		catch (PdfPasswordException e)
		{
			// Trace: the first exception (attempts 0) only asks for the password; a wrong entry
			// raises attempts to 1 and also shows the error toast.
			if (passwordAttempts > 0)
			{
				Toast.makeText(this, R.string.error_password, Toast.LENGTH_LONG).show();
			}
			passwordRequired = true;
			passwordAttempts += 1;
			// The Handler is created on the UI thread, so the non-cancelable dialog is shown there
			// 300 ms later; the user must either retry or cancel, and cancelling finishes the
			// activity.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					passwordDialog.show();
				}
			}, 300);
		}
		catch (IOException e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		catch (OutOfMemoryError e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
