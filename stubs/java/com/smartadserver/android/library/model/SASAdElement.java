// Stand-in for the Smart AdServer SDK, which cannot be had here: called members only; no fill, every load ends in adLoadingFailed.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
