/*
 * Page object for the access point page. It exposes the status panel, the throughput graph and the
 * last-day label, and it opens a station by clicking the first station cell. That action returns
 * StationView.expect().
 */
package com.evdatra.qa.ui.outdoor.admin.ap.form;

import com.evdatra.qa.framework.CmUiElement;
import com.evdatra.qa.ui.outdoor.admin.station.StationView;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openqa.selenium.WebElement;

public class ApForm extends CmUiElement {

  // *** Form variables
  private static Logger logger = LogManager.getLogger(ApForm.class);

  // *** Constructor
  private ApForm() {                               
      super("Login Form", "xpath", "//html[@data-ng-app='evdatra']");
  }

  // *** Copy to every Form
  /**
   * Get Form instance
   */
  public static ApForm getInstance() {
      return new ApForm();
  }

  // *** Form sub-elements
  // Get all elements carrying a data-a attribute
  public List<WebElement> getDataSelectors() {
      return getWebElementListByLocator("css_selector", "[data-a]");
  }
  public CmUiElement getGoodStatus() {
    // Found through the ng-show binding on dashap.goodDescription, so it exists whether or not
    // Angular shows it.
    return CmUiElement.getInstance("AP Good Status", "xpath", "//div[@ng-show='dashap.goodDescription']", this);
  }

  public CmUiElement getWifiThroughputSparkline() {
    return CmUiElement.getInstance("ISP AP WiFi Throughput Graph Data", "xpath", "//flot[@dataset='dashap.chartThroughput']", this);
  }

  public CmUiElement getWifiThroughputLastDay() {
    return CmUiElement.getInstance("ISP AP WiFi Throughput Last Day", "xpath", "//div[2]/label", this);
  }
  public CmUiElement getFirstStationSelector() {
    // Targets the first cell of the first body row in the table.
    return CmUiElement.getInstance("Click First Station01", "xpath", "//div[2]/div/div/table/tbody/tr/td", this);
  }

  public StationView clickFirstStationSelector()
  {
    // Clicking comes before expect so that the wait applies to the page the click opens.
    getFirstStationSelector().click();
    return StationView.expect();
  }

}
