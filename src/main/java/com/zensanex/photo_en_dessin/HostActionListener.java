package com.zensanex.photo_en_dessin;

import android.content.DialogInterface;

final class HostActionListener implements DialogInterface.OnClickListener {

	final ActionHost host;

	HostActionListener(ActionHost actionHost) {
		host = actionHost;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every button runs the host target's action; which is ignored.
		host.target.performAction();
	}
}
