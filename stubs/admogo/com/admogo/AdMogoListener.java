/*
 * Stand-in for the AdMogo ad SDK (not available here): the listener the app implements.
 */
package com.admogo;

public interface AdMogoListener {
	void onClickAd();

	void onCloseMogoDialog();

	void onFailedReceiveAd();

	void onReceiveAd();
}
