/*
 * Describes a page element by a locator plus an optional attribute filter, ordinal and parent
 * element, and finds the element afresh through BrowserHost on every access instead of keeping a
 * WebElement. The constructor picks one lookup strategy object according to which of the three
 * options are set, and getElement runs it. Each accessor therefore does its own page search, and
 * getText and similar calls search twice. Read-only accessors return null or false when nothing is
 * found, while set and click log and rethrow WebDriverException.
 */
package com.evdatra.qa.framework;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;

public class CmUiElement {

    /**
     * String keys that createLocator accepts; any other key yields a null locator.
     */
    protected class LocatorType {
        public static final String CLASS = "class";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String TAG = "tag";
        public static final String XPATH = "xpath";
        public static final String CSS_SELECTOR = "css_selector";
        public static final String PARTITIAL_LINK_TEXT = "partitial_link_text";
    }

    private interface IGetElementBehavior{
        WebElement execute();
    }

    private final Integer ordinal;
    private final CmUiElement parent;
    private final String attribute;
	private final String attributeValue;
    private final String name;
	/**
	 * Class fragment that isActive looks for. It is null until setActiveClass is called, and a
	 * null fragment is tested as "", which any non-null class value contains.
	 */
	private String activeClass;
    private String selectedClass;
    private By locator;
    /**
     * Chosen once by initializeGetElementBehavior and never changed, so it reflects the final
     * fields as set in the constructor.
     */
    private IGetElementBehavior getElementBehavior;

    protected class GetElement_locator implements IGetElementBehavior {

		public WebElement execute()
		{
			return BrowserHost.getInstance().findUiElement(locator);
		}
    }

    protected class GetElement_parent implements IGetElementBehavior
    {
    	/**
    	 * Resolves the parent first, on every call, then takes the first match of locator inside
    	 * it.
    	 */
    	public WebElement execute()
    	{
    		return BrowserHost.getInstance().findUiElement(locator, parent.getElement());
    	}
    }

    protected class GetElement_ordinal implements IGetElementBehavior
    {
    	public WebElement execute()
    	{
    		// Counts matches page-wide, starting at 1.
    		return BrowserHost.getInstance().findUiElement(locator, ordinal.intValue());
    	}
    }

    protected class GetElement_attribute implements IGetElementBehavior
    {
    	public WebElement execute()
    	{
    		// Delegates to the page-wide attribute lookup with ordinal 1.
    		return BrowserHost.getInstance().findUiElement(locator, attribute, attributeValue);
    	}
    }

    protected class GetElement_ordinal_parent implements IGetElementBehavior
    {
    	public WebElement execute()
    	{
    		// The ordinal counts the matches inside the parent's element, as getInstances counts
    		// them.
    		return BrowserHost.getInstance().findUiElement(locator, ordinal, parent);
    	}
    }

    protected class GetElement_attribute_parent implements IGetElementBehavior
    {
    	/**
    	 * Only the parent's own locator is used, so the search runs inside the first page match of
    	 * that locator; the parent's attribute, ordinal or parent are not applied here.
    	 */
    	public WebElement execute()
    	{
    		return BrowserHost.getInstance().findUiElement(locator, attribute, attributeValue, parent.locator);
    	}
    }

    protected class GetElement_attribute_ordinal implements IGetElementBehavior
    {
    	public WebElement execute()
    	{
    		return BrowserHost.getInstance().findUiElement(locator, attribute, attributeValue, ordinal);
    	}
    }

    protected class GetElement_attribute_ordinal_parent implements IGetElementBehavior
    {
    	public WebElement execute()
    	{
    		return BrowserHost.getInstance().findUiElement(locator, attribute, attributeValue, ordinal, parent.locator);
    	}
    }


    protected CmUiElement(String name, String locatorType, String locatorValue) {

        this(name, locatorType, locatorValue, null, null, null, null);
    }

    /**
     * The fields are assigned before the strategy is chosen because initializeGetElementBehavior
     * reads attribute, ordinal and parent.
     */
    private CmUiElement(String name, String locatorType,
                        String locatorValue, String attribute, String attributeValue,
                        Integer ordinal, CmUiElement parent) {
        this.name = name;
        this.locator = createLocator(locatorType, locatorValue);
        this.attribute = attribute;
        this.attributeValue = attributeValue;
        this.ordinal = ordinal;
        this.parent = parent;

        initializeGetElementBehavior();

    }

    protected static CmUiElement getInstance(String name, String locatorType, String locatorValue,
                                           CmUiElement parent) {
        return new CmUiElement(name, locatorType, locatorValue, null, null, null, parent);
    }

    protected static CmUiElement getInstance(String name, String locatorType, String locatorValue,
                                           String attribute, String attributeValue, CmUiElement parent) {
        return new CmUiElement(name, locatorType, locatorValue, attribute, attributeValue, null, parent);
    }

    protected static CmUiElement getInstance(String name, String locatorType, String locatorValue,
                                           int ordinal, CmUiElement parent) {
        return new CmUiElement(name, locatorType, locatorValue, null, null, Integer.valueOf(ordinal), parent);
    }
    
    /**
     * Counts the matches inside the first match of the parent's locator and returns one element
     * per match, each tied to the parent; with three matches the list holds ordinals 1, 2 and 3.
     * parent must be non-null. The elements are not bound to the WebElements seen now, so if the
     * page changes later, each one re-resolves by its ordinal.
     */
    protected static List<CmUiElement> getInstances(String name, String locatorType, 
    								String locatorValue, CmUiElement parent) {

        By locator = createLocator(locatorType, locatorValue);
        List<CmUiElement> elements = new ArrayList<CmUiElement>();
        int elementCount = BrowserHost.getInstance()
        									.findUiElements(locator, parent.locator)
        									.size();
        for (int ordinal = 1; ordinal <= elementCount; ordinal++) {
        	elements.add(CmUiElement.getInstance(name, locatorType, locatorValue, ordinal, parent));
        }
        return elements;
    }
    
    /**
     * Searches the whole page directly through the driver, without BrowserHost's logging; no match
     * gives an empty list.
     */
    protected static List<WebElement> getWebElementListByLocator(String locatorType, 
							  String locatorValue) {
    	
    	return BrowserHost.getInstance()
    						   .getDriver()
    						   .findElements(CmUiElement.createLocator(locatorType, locatorValue));
    }
    
    public String getText() {
        return getElement() == null ? null : getElement().getText();
    }
    
    public String getTagName() {
    	return getElement() == null ? null : getElement().getTagName();
    }

    public String getHref() {
        return getElement() == null ? null : getElement().getAttribute("href");
    }
    
    public String getAttribute(String attr) {
        return getElement() == null ? null : getElement().getAttribute(attr);
    }

    /**
     * Null is sent as an empty string, so set(null) just clears the field. clear and sendKeys each
     * look the element up again.
     */
    public void set(String value) {
        value = value == null ? "" : value;
        getLogger().info(String.format(getIndentation() + "Set '%s' to \"%s\"", this.name, value));
        try {
        	getElement().clear();
        	getElement().sendKeys(value);
        } catch (WebDriverException e) {
        	getLogger().error(String.format("BLOCKED: Unable to interact with '%s' element", this.name));
        	e.printStackTrace();
        	throw e;
        }
    }
  
    public void click() {
        getLogger().info(String.format(getIndentation() + "Click %s", this.name));
        try {
        	getElement().click();
        } catch (WebDriverException e) {
        	e.printStackTrace();
        	getLogger().error(String.format("BLOCKED: Unable to click '%s' element", this.name));
        	throw e;
        }
    }

    public boolean isActive() {
        return classContains(activeClass);
    }

    public boolean isSelected() {
        return classContains(selectedClass);
    }

    /**
     * Reports only that a lookup found the element. WebElement.isDisplayed is not consulted, so a
     * hidden element still counts.
     */
    public boolean isDisplayed() {
        return getElement() == null ? false : true;
    }

    /**
     * Substring test on the class value, so "open" also matches a class such as "opened".
     */
    public boolean isOpen() {
        return classContains("open");
    }

    public boolean isChecked() {
        return classContains("done");
    }

    /**
     * Returns this so the call can be chained after getInstance.
     */
    public CmUiElement setSelectedClass(String selectedClass) {
        this.selectedClass = selectedClass;
        return this;
    }
    
    public CmUiElement setActiveClass(String activeClass) {
        this.activeClass = activeClass;
        return this;
    }
    
    /**
     * Waits on the locator alone, page-wide; attribute, ordinal and parent are not taken into
     * account.
     */
    public boolean waitUntilVisible() {
    	return BrowserHost.getInstance().waitUntilVisible(this.locator);
    }
 
    protected Logger getLogger() {
        return LogManager.getLogger(this.getClass());
    }

    protected WebElement getElement() {
        return getElementBehavior.execute();
    }

    public Point getLocation() {
    	return getElementBehavior.execute().getLocation();
    }

    /**
     * A new char array holds four '\0' characters; replacing them gives the four spaces that
     * indent the step logs.
     */
    private String getIndentation() {
        return new String(new char [4]).replace('\0', ' ');
    }

    /**
     * A null state becomes "", which contains always finds, so a state with no class fragment set
     * is true whenever the element has a class value.
     */
    private boolean classContains(String state) {
        state = state == null ? "" : state;
        String className = getClassName();
        return className == null ? false : className.contains(state);
    }

    private String getClassName() {
    	return getElement() == null ? null : getElement().getAttribute("class");
    }

    /**
     * Checks run from most options to fewest, so each of the eight combinations gets its own
     * strategy. For example, an attribute and a parent without an ordinal pick
     * GetElement_attribute_parent, which asks for the first match.
     */
    private void initializeGetElementBehavior() {

        boolean byAttribute = this.attribute != null;
        boolean byOrdinal = this.ordinal != null;
        boolean byParent = this.parent != null;
        if(byAttribute && byOrdinal && byParent){
            getElementBehavior = new GetElement_attribute_ordinal_parent();
        }else if(byAttribute && byOrdinal){
            getElementBehavior = new GetElement_attribute_ordinal();
        }else if(byAttribute && byParent){
            getElementBehavior = new GetElement_attribute_parent();
        }else if(byOrdinal && byParent){
            getElementBehavior = new GetElement_ordinal_parent();
        }else if(byAttribute){
            getElementBehavior = new GetElement_attribute();
        }else if(byOrdinal){
            getElementBehavior = new GetElement_ordinal();
        }else if(byParent){
            getElementBehavior = new GetElement_parent();
        }else{
            getElementBehavior = new GetElement_locator();
        }
    }

    /**
     * equals is case-sensitive, so "ID" matches none of the keys and yields a null locator.
     */
    private static By createLocator(String locatorType, String locatorValue) {
        By locator = null;
        if (locatorType.equals(LocatorType.CLASS)) {
            locator = By.className(locatorValue);
        } else if (locatorType.equals(LocatorType.ID)) {
            locator = By.id(locatorValue);
        } else if (locatorType.equals(LocatorType.NAME)) {
            locator = By.name(locatorValue);
        } else if (locatorType.equals(LocatorType.TAG)) {
            locator = By.tagName(locatorValue);
        } else if (locatorType.equals(LocatorType.XPATH)) {
            locator = By.xpath(locatorValue);
        } else if (locatorType.equals(LocatorType.CSS_SELECTOR)) {
            locator = By.cssSelector(locatorValue);
        } else if (locatorType.equals(LocatorType.PARTITIAL_LINK_TEXT)) {
            locator = By.partialLinkText(locatorValue);
        }
        return locator;
    }
}
