/*
 * Plain holder for one lesson's fields: package-private strings with no methods and no checks.
 */
package com.fendezo.easyenglishspeaking;

// One video lesson, as read from data.txt
public class Data {
	String Index;
	String Title;
	String Description;
	String Topic;
	String Duration;
	String Script_Images;
	String High_Quality;
	String Low_Quality;
	String Low_quality_Old;
}
