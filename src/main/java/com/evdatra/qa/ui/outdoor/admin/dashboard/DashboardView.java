/*
 * Page object for the dashboard, reached only through expect(), which waits for the dashboard form
 * before building the view.
 */
package com.evdatra.qa.ui.outdoor.admin.dashboard;

import com.evdatra.qa.framework.BrowserHost;
import com.evdatra.qa.framework.CmView;
import com.evdatra.qa.ui.outdoor.admin.dashboard.form.DashboardForm;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DashboardView extends CmView {

    // *** Form variables
    private static final String viewName = "Dashboard";

    // *** Constructors
    public DashboardView() {
        super("'" + DashboardView.viewName + "' view");
    }

    // *** Copy to every View
    /**
     * Makes sure that view has been rendered and displayed
     */
    public static DashboardView expect() {
        // Create Logger instance
        Logger logger = LogManager.getLogger(DashboardView.class);
        logger.info(String.format("Expect '%s' view", viewName));

        DashboardForm form = DashboardForm.getInstance();
        // The boolean result of the wait decides between a live view and null.
        boolean viewDisplayed = form.waitUntilVisible();
        if (viewDisplayed == true) {
            // BrowserHost builds the view from its class, so it uses the public no-argument
            // constructor.
            return (DashboardView)BrowserHost.getInstance().instantiateView(DashboardView.class);
        } else {
            logger.error(String.format("BLOCKED: '%s' view failed to be displayed", viewName));
            // Callers receive null when the page is not shown and must check for it before use.
            return null;
        }
    }


    // *** 'View' sub-objects
    // Dashboard form
    public DashboardForm getDashboardForm() {
        return DashboardForm.getInstance();
    }
}
