/*
 * Confirms the station page is showing by waiting for its root element, then asks the browser host
 * to build the view. expect logs a BLOCKED error and returns null when that element never becomes
 * visible.
 */
package com.evdatra.qa.ui.outdoor.admin.station;

import com.evdatra.qa.framework.BrowserHost;
import com.evdatra.qa.framework.CmView;
import com.evdatra.qa.ui.outdoor.admin.station.form.StationForm;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * StationView represents the station page content
 *
 */
public class StationView extends CmView {
	private static final String viewName = "Station";
	public StationView() {
		// The base receives the quoted label, for example 'Station' view.
		super(String.format("'%s' view", viewName));
	}

	public static StationView expect() {
		Logger logger = LogManager.getLogger(StationView.class);

		logger.info(String.format("Expect '%s' view", viewName));

		// check main element
		boolean viewDisplayed = StationForm.getInstance().waitUntilVisible();


		if (viewDisplayed) {
			// The cast relies on instantiateView returning an object of the class it is given.
			return (StationView) BrowserHost.getInstance().instantiateView(StationView.class);
		} else {
			logger.error(String.format("BLOCKED: '%s' view failed to be displayed", viewName));
			return null;
		}
	}

	public StationForm getStationForm() {
		return StationForm.getInstance();
	}


	

}
