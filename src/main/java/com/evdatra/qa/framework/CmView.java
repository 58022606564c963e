package com.evdatra.qa.framework;

/**
 * The Selenium PageObject representation of a view, rooted at the page body.
 */
public abstract class CmView extends CmUiElement {

    /**
     * Every view resolves to the page's body element, found page-wide, and is logged as "'name'
     * view".
     */
    protected CmView(String name) {
        super(String.format("'%s' view", name), LocatorType.TAG, "body");
    }

}
