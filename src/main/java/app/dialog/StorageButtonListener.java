/*
 * Opens a file browser dialog that starts from the path shown on the storage button. The click
 * walks that path up to the nearest existing directory, makes it canonical and loads the browser's
 * entries. It then builds an AlertDialog whose title, path label, optional name field and list
 * adapter are stored on the FileBrowser, so the item, new-folder and OK listeners can reach them.
 * The chosen path goes back to the settings dialog through a StoragePathCallback.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import mellalor.com.satelliteestimator.R;

public final class StorageButtonListener implements View.OnClickListener {

	public final DirectorSettingsDialog dialog;

	@Override
	public final void onClick(View v) {
		FileBrowser chooser = new FileBrowser(dialog.activity, new StoragePathCallback(dialog));
				String filePath = dialog.storageButton.getText().toString();
		// The full button text, before trimming to a directory, becomes the default name placed in
		// the file name field in modes 0 and 1.
		chooser.defaultFile = filePath;
		File dir = new File(filePath);
		// Drops trailing path parts until an existing directory remains. A missing file inside an
		// existing folder needs only one step up.
		while ((!dir.exists()) || (!dir.isDirectory()))
		{
			filePath = dir.getParent();
			dir = new File(filePath);
		}
		try
		{
			// The canonical form resolves relative parts and links. If this fails, no dialog is
			// shown.
			filePath = new File(filePath).getCanonicalPath();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}

		chooser.currentPath = filePath;

		chooser.entries = chooser.listEntries(chooser.currentPath);
		DialogInterface.OnClickListener intlistener = new FolderPickClickListener(chooser);

		// Create custom view for AlertDialog title
		LinearLayout titleLayout = new LinearLayout(chooser.context);
		AlertDialog.Builder builder = new AlertDialog.Builder(chooser.context);
		TextView titleText = new TextView(chooser.context);

		titleText.setLayoutParams(       new   ViewGroup.LayoutParams(                     ViewGroup.LayoutParams.MATCH_PARENT,       ViewGroup.LayoutParams.WRAP_CONTENT));
		// mode 0: open file, 1: save file, 2: pick folder
		if (chooser.mode == 0) titleText.setText("Open:");
		if (chooser.mode == 1) titleText.setText("Save As:");
		if (chooser.mode == 2) titleText.setText(chooser.context.getString(R.string.txt_folder));
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setBackgroundColor(Color.DKGRAY);
		titleText.setTextColor(chooser.context.getResources().getColor(android.R.color.white));


		titleLayout.setOrientation(LinearLayout.VERTICAL);
		titleLayout.addView(titleText);

		// Saving a file and picking a folder both offer a button for creating a new folder below
		// the title.
		if ((chooser.mode == 2) || (chooser.mode == 1)){

			Button buttonCreate = new Button(chooser.context);
			buttonCreate.setLayoutParams(       new   ViewGroup.LayoutParams(                     ViewGroup.LayoutParams.MATCH_PARENT,       ViewGroup.LayoutParams.WRAP_CONTENT));
			buttonCreate.setText(chooser.context.getString(R.string.txt_new_folder));
			buttonCreate.setOnClickListener( new NewFolderClickListener(chooser));
			titleLayout.addView(buttonCreate);
		}

		LinearLayout pathLayout = new LinearLayout(chooser.context);
		pathLayout.setOrientation(LinearLayout.VERTICAL);
		// The path label and name field are kept on the browser so other listeners can reach them;
		// ChooserOkListener reads fileNameField when OK is pressed.
		chooser.pathView = new TextView(chooser.context);
		chooser.pathView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		chooser.pathView.setBackgroundColor(Color.DKGRAY);
		chooser.pathView.setTextColor(chooser.context.getResources().getColor(android.R.color.white));

		chooser.pathView.setGravity(Gravity.CENTER_VERTICAL);
		chooser.pathView.setText(chooser.currentPath);
		pathLayout.addView(chooser.pathView);
		if ((chooser.mode == 0)||(chooser.mode == 1)) {
			chooser.fileNameField = new EditText(chooser.context);
			chooser.fileNameField.setText(chooser.defaultFile);
			pathLayout.addView(chooser.fileNameField);
		}

		builder.setView(pathLayout);
		builder.setCustomTitle(titleLayout);
		chooser.adapter =  new ListItemAdapter(chooser.context, chooser.entries);
		// An index of -1 starts with no entry checked, and each pick goes to
		// FolderPickClickListener.
		builder.setSingleChoiceItems(chooser.adapter, -1, intlistener);
		// The back key cannot close this dialog. Cancel has no listener, so it only closes the
		// dialog.
		builder.setCancelable(false);
		builder.setPositiveButton(chooser.context.getString(R.string.txt_ok), new ChooserOkListener(chooser))
				.setNegativeButton(chooser.context.getString(R.string.txt_cancel), null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public StorageButtonListener(DirectorSettingsDialog dialog) {
		this.dialog = dialog;
	}
}
