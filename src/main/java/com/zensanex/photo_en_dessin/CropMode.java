/*
 * Crop modes set by the crop buttons. CROP_NONE backs the Original button and CROP_FREE the
 * free-ratio button.
 */
package com.zensanex.photo_en_dessin;

// > クロップモード
enum CropMode
{
	CROP_NONE, CROP_1_1, CROP_3_4, CROP_4_3, CROP_9_16, CROP_16_9, CROP_FREE
}
