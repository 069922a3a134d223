/*
 * Builds the about dialog. Its title uses the app name, and its inflated content is filled from
 * string resources: the installed version name, a developer link and a blurb, both made clickable.
 * It also sets one click listener on the logo and the banner. Any view missing from the layout is
 * skipped. The separator and the analytics notice are hidden.
 */
package com.mivorio.dev245803.app282511;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog {
	static AlertDialog createAboutDialog(Context context) {
		String title = String.format("About %s", context.getString(R.string.app_name));
		// The themed wrapper both inflates the content and builds the dialog, so the view and the
		// dialog share the AboutDialog style.
		final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
		View contentView = View.inflate(contextWrapper, R.layout.about_dialog, null);
		TextView txtViewAppVersion = (TextView) contentView.findViewById(R.id.app_version);
		if (txtViewAppVersion != null) {
			txtViewAppVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
		}
		TextView txtViewDeveloper = (TextView) contentView.findViewById(R.id.app_developer);
		if (txtViewDeveloper != null) {
			// LinkMovementMethod makes links in the HTML text respond to taps; without it they are
			// drawn but do nothing.
			txtViewDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
			txtViewDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
			txtViewDeveloper.setVisibility(View.VISIBLE);
		}
		// A single listener instance is shared by the logo and the banner.
		MivorioLinkListener mivorioListener = new MivorioLinkListener(context);
		View aboutSeperator = contentView.findViewById(R.id.about_separator);
		if (aboutSeperator != null) aboutSeperator.setVisibility(View.GONE);
		TextView txtViewAbout = (TextView) contentView.findViewById(R.id.about_mivorio);
		if (txtViewAbout != null) {
			txtViewAbout.setMovementMethod(LinkMovementMethod.getInstance());
			txtViewAbout.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb)));
		}
		View mivorioLogo = contentView.findViewById(R.id.mivorio_logo);
		if (mivorioLogo != null) mivorioLogo.setOnClickListener(mivorioListener);
		View mivorioBanner = contentView.findViewById(R.id.mivorio_banner);
		if (mivorioBanner != null) mivorioBanner.setOnClickListener(mivorioListener);
		View txtViewNotice = contentView.findViewById(R.id.analytics_notice);
		if (txtViewNotice != null) {
			txtViewNotice.setVisibility(View.GONE);
		}
		return new AlertDialog.Builder(contextWrapper)
			.setTitle(title)
			.setView(contentView)
			.setPositiveButton(android.R.string.ok, null)
			.setIcon(R.drawable.ic_launcher_icon)
			.create();
	}

	/**
	 * Reads the versionName of this app's own package; if the lookup throws NameNotFoundException,
	 * the empty string it started with is returned.
	 */
	private static String getAppVersion(Context context) {
		String version = "";
		try {
			PackageInfo pkginfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = pkginfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
}
