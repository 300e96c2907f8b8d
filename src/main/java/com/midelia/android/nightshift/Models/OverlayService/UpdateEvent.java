/*
 * Declares an empty public class that holds no state or behavior.
 */
package com.midelia.android.nightshift.Models.OverlayService;

public class UpdateEvent {
}
