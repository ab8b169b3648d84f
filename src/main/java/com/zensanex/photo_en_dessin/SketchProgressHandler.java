/*
 * Turns progress codes received as messages into text on the editor's progress label. Messages are
 * dropped once the activity reference is cleared or the activity is finishing. Codes 1 to 100 are
 * shown as that percentage, and 101 to 200 as the code minus 100, so 150 reads as 50%. Codes 1000
 * to 1005 select a fixed state string, with 1002 appending arg1 as a percentage when arg2 is
 * non-zero. Code 566 refreshes heapMonitor when one exists, and any other code is ignored here
 * after the base handler has seen it.
 */
package com.zensanex.photo_en_dessin;

import android.app.Activity;
import android.os.Message;

import com.zensanex.photo_en_dessin.cache.ActivityHandler;

/**
 * @Description: 显示处理进度的消息处理器
 */
final class SketchProgressHandler extends ActivityHandler {
	final SketchEdit editor;

	SketchProgressHandler(SketchEdit editor, Activity activity) {
		super(activity);
		this.editor = editor;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (this.activityRef.get() == null || this.activityRef.get().isFinishing())
			return;
		super.handleMessage(msg);
		SketchEdit activity = (SketchEdit) this.activityRef.get();
		
		if (msg.what > 0 && msg.what <= 100)
			activity.progressText.setText(activity.getString(R.string.process) + " "
					+ msg.what + "%");
		else if (msg.what > 100 && msg.what <= 200)
			activity.progressText.setText(activity.getString(R.string.process) + " "
					+ (msg.what - 100) + "%");
		else {
			switch (msg.what) {
			case 1002:
				if (msg.arg2 == 0)
					activity.progressText.setText(activity.getString(R.string.sketch_state_3));
				else
					activity.progressText.setText(activity.getString(R.string.sketch_state_3)
							+ " " + msg.arg1 + "%");
				break;
			case 1000:
				activity.progressText.setText(activity.getString(R.string.sketch_state_1));
				break;
			case 1001:
				activity.progressText.setText(activity.getString(R.string.sketch_state_2));
				break;
			case 1003:
				activity.progressText.setText(activity.getString(R.string.sketch_state_4));
				break;
			case 1004:
				activity.progressText.setText(activity.getString(R.string.sketch_state_5));
				break;
			case 1005:
				activity.progressText.setText(activity.getString(R.string.sketch_state_6));
				break;
			case 566:
				// 566 only refreshes the debug monitor if one exists.
				if(this.editor.heapMonitor != null){
					this.editor.heapMonitor.refresh();
				}
				break;
			default:
				break;
			}

		}
	}
}
