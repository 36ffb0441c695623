/*
 * Runs the parse step for a finished network request off the main thread, then reports back.
 * doInBackground picks a ParseManager routine by the request type, and onPostExecute hands the
 * request's response content, type and extra info to its delegate. Request types without a case
 * are not parsed but still reach the delegate.
 */
package com.nortevia.parser;

import android.os.AsyncTask;

import com.nortevia.network.RequestTask;

/**
 * Asynchronous task for parsing and storing the response content
 */
public class ParseAndStoreTask extends AsyncTask<Void, Void, Void> {

	private RequestTask relatedRequestTask;

	/**
	 * Constructor

	 * @param relatedRequestTask
	 */
	public ParseAndStoreTask(RequestTask relatedRequestTask) {
		this.relatedRequestTask = relatedRequestTask;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The live-price, bhavcopy and CSV types pass the request URL, which ParseManager turns
		// into a stored file path through LocalFileManager. Only the update check parses the
		// response content string directly.
		switch (relatedRequestTask.getCurrentRequest()) {
			case NSELivePriceRequest:
				ParseManager.parseNSELivePriceResponse(relatedRequestTask.getRequestURL(), relatedRequestTask.getExtraInfo());
				break;
			case CheckForUpdate:
				ParseManager.parseCheckForUpdateResponse(relatedRequestTask.getResponseContent(), relatedRequestTask.getExtraInfo());
				break;
			case NSEBhavCopyRequest:
				ParseManager.parseNSEBhavCopyResponse(relatedRequestTask.getRequestURL());
				break;
			case EQUITYCsvFile:
				ParseManager.parseEquityCsvFile(relatedRequestTask.getRequestURL());
				break;
			default :
				break;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// This runs on the main thread after parsing. With no delegate, the results are left only
		// where the parse routine stored them.
		if (relatedRequestTask.getDelegate() != null) {
			relatedRequestTask.getDelegate().backgroundActivityComp(relatedRequestTask.getResponseContent(), 
					relatedRequestTask.getCurrentRequest(), relatedRequestTask.getExtraInfo());
		}
	}
}
