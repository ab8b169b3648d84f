package com.zensanex.photo_en_dessin.cloud;

import android.app.Activity;

/**
 * Base of the screens that browse a cloud photo service; their handlers are CloudHandlers.
 */
public class CloudBaseActivity extends Activity {
}
