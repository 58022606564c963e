/*
 * UI tests that drive the admin console at localhost:8443 through the framework's page objects,
 * using the browser session that CmTestInit manages. Most tests start with signIn, which opens the
 * login view directly, submits the fixed credentials and returns the dashboard form; each click
 * returns a view whose form leads on, so tests walk dashboard, ISP, AP and station. Test groups
 * are constants inherited from CmTestInit. The Page class opens CmUiElement's protected lookups so
 * they can be checked next to BrowserHost's finders.
 */
package com.evdatra.qa.ui.outdoor.admin;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertNotSame;
import static org.testng.Assert.assertTrue;

import com.evdatra.qa.framework.BrowserHost;
import com.evdatra.qa.framework.CmTestInit;
import com.evdatra.qa.framework.CmUiElement;
import com.evdatra.qa.ui.outdoor.admin.Isp.form.IspForm;
import com.evdatra.qa.ui.outdoor.admin.ap.form.ApForm;
import com.evdatra.qa.ui.outdoor.admin.dashboard.form.DashboardForm;
import com.evdatra.qa.ui.outdoor.admin.dashboard.form.NotificationForm;
import com.evdatra.qa.ui.outdoor.admin.login.LoginView;
import com.evdatra.qa.ui.outdoor.admin.login.form.LoginForm;
import com.evdatra.qa.ui.outdoor.admin.station.form.StationForm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openqa.selenium.By;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * Drives the admin console stand-in (stubs/admin_console.py on localhost:8443) through the page
 * objects, as a user of the framework does.
 */
public class AdminConsoleTest extends CmTestInit {

    private static final String CONSOLE = "localhost:8443";
    private static final String EMAIL = "qa.admin@example.com";
    private static final String PASSWORD = "Outdoor-Wifi-1";

    /** Reaches the page objects' protected lookups, rooted at the app's html element. */
    private static class Page extends CmUiElement {
        Page() {
            // Root matched by XPath on the html element with data-ng-app='evdatra'; lookups
            // passing this as parent search beneath it.
            super("App page", "xpath", "//html[@data-ng-app='evdatra']");
        }

        List<String> texts(String css) {
            List<String> texts = new ArrayList<String>();
            // Every match of the selector under this page, in page order.
            for (CmUiElement element : getInstances("Match", "css_selector", css, this)) {
                texts.add(element.getText());
            }
            return texts;
        }

        CmUiElement byAttribute(String attribute, String value) {
            // As elementLookups shows, a part of the attribute value such as "tion" is enough to
            // pick a single tile.
            return getInstance("Match", "css_selector", "[data-a]", attribute, value, null);
        }
    }

    private DashboardForm signIn() {
        return LoginView.directNav(CONSOLE).getLoginFrom().actionSignIn(EMAIL, PASSWORD).getDashboardForm();
    }

    @Test(groups = LOGIN)
    public void rightPasswordOpensDashboard() {
        DashboardForm dashboard = signIn();
        assertEquals(dashboard.getDashboardText(), "Dashboard");
        assertEquals(dashboard.getCountriesCount().getText(), "3");
        assertEquals(dashboard.getWifiDevicesCount().getText(), "42");
        assertEquals(dashboard.getWifiStationsCount().getText(), "1337");
        assertEquals(dashboard.getCurrentTraffic().getText(), "2.4 Gbps");
        assertEquals(dashboard.getIsp01ApCount().getText(), "2");
        assertEquals(dashboard.getWifiDevicesLastDay().getText(), "+2 devices");
        assertEquals(dashboard.getWifiStationsLastDay().getText(), "+137 stations");
        assertEquals(dashboard.getCountriesLastDay().getText(), "+1 country");
        assertEquals(dashboard.getOverallTrafficLastDay().getText(), "1.8 TB");
        assertEquals(dashboard.getWifiStationsSparkline().getText(), "1200 1290 1337");
        assertEquals(dashboard.getSocDistribution().getText(), "SoC A 30, SoC B 12");
        // Four data selectors are expected on the dashboard.
        assertEquals(dashboard.getDataSelectors().size(), 4);
    }

    @DataProvider
    public Object[][] badPasswords() {
        // An empty password must also produce the auth message.
        return new Object[][] { { "not-the-password" }, { "" } };
    }

    @Test(groups = LOGIN, dataProvider = "badPasswords")
    public void badPasswordShowsAuthMessage(String password) {
        LoginForm login = LoginView.directNav(CONSOLE).getLoginFrom();
        // The returned view is ignored; the same login form is read after the failed attempt.
        login.actionSignIn(EMAIL, password);
        assertEquals(login.getWrongPasswordText(), "Wrong email or password.");
        assertEquals(login.getTextOfSignInElement().getText(), "SIGN IN TO CONTINUE.");
    }

    @Test(groups = DASHBOARD_STATION)
    public void dashboardToIspToApToStation() {
        // Clicks the first ISP selector on the dashboard, the first AP on that ISP, then its first
        // station.
        IspForm isp = signIn().clickFirstIspSelector().getIspForm();
        assertEquals(isp.getWifiDeviceCount().getText(), "2");
        assertEquals(isp.getWifiStationCount().getText(), "31");
        assertEquals(isp.getCurrentTraffic().getText(), "120 Mbps");
        assertEquals(isp.getWifiDevicesLastDay().getText(), "+0 devices");
        assertEquals(isp.getWifiStationsLastDay().getText(), "+6 stations");
        assertEquals(isp.getOverallTrafficLastDay().getText(), "95 GB");
        assertEquals(isp.getWifiDevicesHealthStatusSparkline().getText(), "2 good");
        assertEquals(isp.getAp01Name().getText(), "AP01");
        assertEquals(isp.getAp01WifiStationNumber().getText(), "19");

        ApForm ap = isp.clickFirstApSelector().getApForm();
        assertEquals(ap.getGoodStatus().getText(), "Good");
        assertEquals(ap.getWifiThroughputLastDay().getText(), "95 Mbps");
        assertEquals(ap.getWifiThroughputSparkline().getText(), "80 95");

        StationForm station = ap.clickFirstStationSelector().getStationForm();
        assertEquals(station.getStationHealthStatus().getText(), "Healthy");
        assertEquals(station.getDataSelectors().size(), 2);
    }

    @Test(groups = NOTIFICATION)
    public void notificationsFollowUpdatesAndEvents() {
        NotificationForm notifications = signIn().clickNotifications().getNotificationFrom();
        assertTrue(notifications.getNotificationSignupHref().getHref().endsWith("#/app/notifications/folder/signups"));
        assertEquals(notifications.getNotificationsListElem().getText(), "ISP02 signed up");

        notifications = notifications.clickUpdatesLink().getNotificationFrom();
        assertEquals(notifications.getNotificationsListElem().getText(), "Firmware 2.1 available\nAP02 upgraded to 2.1");
        notifications = notifications.clickEventsLink().getNotificationFrom();
        assertEquals(notifications.getNotificationsListElem().getText(), "AP01 rebooted");
        // Only checks that running a script on the page does not throw.
        notifications.callJavascript("document.title");
    }

    @Test(groups = DEV)
    public void elementLookups() {
        signIn();
        Page page = new Page();
        BrowserHost host = BrowserHost.getInstance();
        By tiles = By.cssSelector("[data-a]");

        // The four data-a tiles, in order.
        assertEquals(page.texts("[data-a]"), Arrays.asList("3", "42", "1337", "2.4 Gbps"));
        assertEquals(page.byAttribute("data-a", "tion").getText(), "1337");
        // Attribute, part of its value and position narrow the match; the optional last By limits
        // it to the given section.
        assertEquals(host.findUiElement(tiles, "data-a", "es", 2).getText(), "42");
        assertEquals(host.findUiElement(tiles, "data-a", "t", 3, By.tagName("section")).getText(), "2.4 Gbps");
        // Finds the tr under the table that has a td/div/p child; its text joins the cells with
        // line breaks.
        assertEquals(host.findUiElementByChild(By.tagName("tr"), By.xpath("td/div/p"), By.tagName("table")).getText(),
                "ISP01\nUS\n2");
    }

    @Test(groups = DEV)
    public void cookieDeletedBeforeAndBrowserQuitAfterEachMethod(Method method) {
        signIn();
        BrowserHost host = BrowserHost.getInstance();
        // The per-method hooks are called by hand: after beginExecution the session cookie is
        // gone, so loading the ISP page lands on login, and after terminateExecution the browser
        // has quit and getInstance returns a new host.
        beginExecution(method);
        host.load("https://" + CONSOLE + "/admin/#/app/isp");
        assertNotNull(LoginView.expect());
        terminateExecution();
        assertNotSame(BrowserHost.getInstance(), host);
    }
}
