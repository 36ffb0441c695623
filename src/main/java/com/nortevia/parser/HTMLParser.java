/*
 * Fetches a page with Jsoup and takes its first or last table, reads one cell of a table row by
 * position, and tests whether a literal phrase occurs in a text with or without regard to case.
 * The string constants hold tag names, an element id and label phrases, and the integer constants
 * hold cell positions.
 */
package com.nortevia.parser;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HTMLParser {
	
	private static final String TAG_TABLE = "table";
	private static final String TAG_TABLE_ROW = "tr";
	private static final String TAG_TABLE_HEADER = "th";
	private static final String TAG_TABLE_COLUMN = "td";
	private final static String TAG_BSE_STOCK_PRICE_TABLE_ID = "#ctl00_ContentPlaceHolder1_grdvwStreamer";
	private final static String TAG_EMP_BSE = "Employee Reserved";
	private final static String TAG_EMP_NSE = "Employees";
	private final static String TAG_LAST_UPDATE_NSE = "as on";
	private final static String TAG_LAST_UPDATE_BSE = "Last updated on";
	private final static String TAG_NII = "Non Institutional Investors";
	private final static String TAG_RII = "Retail Individual Investors";
	private final static String TAG_QIB = "QIBs";
	private final static String TAG_TOTAL = "Total";
	private static final String TAG_NO_OF_TIMES = "times of total meant for the category";
	private final static String TAG_SHARE_HOLDERS = "Shareholder";
	private final static String TAG_BID_SHARES = "shares bid for";
	private final static String TAG_OFFERED_SHARES = "shares offered";
	private static Object object = null;
	
	private final static int TAG_TABLE_SCRIPT_CODE_INDEX = 1;
	private final static int TAG_TABLE_LTP_INDEX = 2;
	private final static int TAG_LAST_UPDATE_INDEX = 0;
	private static int TAG_OFFERED_SHARES_INDEX = 2;
	private static int TAG_BID_SHARES_INDEX = 3;
	private static int TAG_NO_OF_TIMES_INDEX = 4;
	

	/**
	 * The argument goes to Jsoup.connect, so it must be a URL. The page is fetched over the
	 * network, an I/O failure is thrown to the caller, and a page with no table gives null.
	 */
	private static Element getTable(String htmlContent, boolean isFirstElement) throws IOException {
		Document doc = Jsoup.connect(htmlContent).get();
		return isFirstElement ? doc.select(TAG_TABLE).first() : doc.select(TAG_TABLE).last();
	}
	
	private static String getTableColumn(Element row, int index) {
		Elements cols = row.select(TAG_TABLE_COLUMN);
		// Only td cells are counted, so th cells do not shift the index. An index past the end
		// gives "", e.g. index 4 on a three-cell row.
		return (index < cols.size())? trim(cols.get(index).text()) : "";
	}
	
	/**
	 * Both patterns are single plain characters: "1,23,456" becomes "123456", a lone "-" cell
	 * becomes "", and a leading minus sign is dropped too.
	 */
	private static String trim(String text) {
		return text.replaceAll(",", "").replaceAll("-", "");
	}
	
	/**
	 * The identifier is quoted, so regex characters in it match literally. find() accepts a match
	 * anywhere in the value, so "Retail Individual Investors (RII)" matches "Retail Individual
	 * Investors".
	 */
	private static boolean isMatchFound(String value, String identifier, boolean isCaseSensitive) {
		Pattern pattern;
		if (isCaseSensitive) {
			pattern = Pattern.compile(Pattern.quote(identifier));  
		} else {
			pattern = Pattern.compile(Pattern.quote(identifier), Pattern.CASE_INSENSITIVE);
		}
		Matcher matcher = pattern.matcher(value); 
		return matcher.find();
	}
	
}
