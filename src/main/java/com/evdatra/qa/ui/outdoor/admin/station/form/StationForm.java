/*
 * Models the station page, rooted at the html element whose data-ng-app is evdatra, with lookups
 * for elements on it. getDataSelectors returns raw WebElements for every element carrying a data-a
 * attribute. getStationHealthStatus wraps the div.h1.ng-binding element with this form as parent.
 */
package com.evdatra.qa.ui.outdoor.admin.station.form;

import com.evdatra.qa.framework.CmUiElement;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openqa.selenium.WebElement;

public class StationForm extends CmUiElement {

	private static Logger logger = LogManager.getLogger(StationForm.class);

	// Station page object model

	private StationForm() {
		super("Login Form", "xpath", "//html[@data-ng-app='evdatra']");
	}
	
	public static StationForm  getInstance(){
		return new StationForm();
	}

	public List<WebElement> getDataSelectors() {
		return CmUiElement.getWebElementListByLocator("css_selector","[data-a]");
	}
	
	public CmUiElement getStationHealthStatus() {

		return CmUiElement.getInstance("Station Health Status","css_selector", "div.h1.ng-binding", this );
	}

}
