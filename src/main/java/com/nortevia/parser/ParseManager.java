/*
 * Turns downloaded responses into updates of the shared ApplicationData. A zipped bhavcopy CSV
 * becomes daily price rows per stock, an equity list CSV fills in company names and default
 * favourites, a live-price JSON fills the price fields of one Stock, and an update-check JSON sets
 * the response code and latest version. Routines read either a file located from a request URL
 * through LocalFileManager or a response string, and the file-based ones delete the file once
 * read. The live-price and update routines report their outcome through the shared response code,
 * not a return value.
 */
package com.nortevia.parser;

import android.net.Uri;

import com.nortevia.data.AppConstant;
import com.nortevia.data.AppConstant.HTTPResponseCode;
import com.nortevia.data.AppDebugLog;
import com.nortevia.data.ApplicationData;
import com.nortevia.data.PriceData;
import com.nortevia.data.Stock;
import com.nortevia.network.LocalFileManager;
import com.nortevia.stockanalyzer.R;
import com.nortevia.stockanalyzer.StockAnalyzer;
import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class ParseManager {

	private static final String HTML_TAG_SCRIPT = "script";
	private static final String HTML_ID_DIV = "responseDiv";
	private static final String HTML_ID_QUOTE = "quoteLtp";
	private static final String TAG_CODE = "code";
	private static final String TAG_DAY_HIGH = "max";
	private static final String TAG_DAY_LOW = "min";
	private static final String TAG_DAY_OPEN = "open";
	private static final String TAG_LAST_PRICE = "lastPrice"; 
	private static final String TAG_PRICE_INFO = "priceInfo"; 
	private static final String TAG_INTRADAY = "intraDayHighLow";
	private static final String TAG_PCHANGE = "pChange";
	private static final String TAG_DATA = "data";
	private static final String CHARSET = "UTF8"; 

	/**
	 * A missing key gives -1. parseCheckForUpdateResponse uses this value as an enum index, which
	 * throws and is caught there.
	 */
	private static int getIntValue(JSONObject responseParams, String key) throws JSONException {
		return responseParams.has(key) ? responseParams.getInt(key) : -1;
	}
	
	/**
	 * A missing key gives 0.0. Commas are removed before parsing, so "1,234.50" gives 1234.5, and
	 * a non-numeric string throws NumberFormatException to the caller.
	 */
	private static double getDoubleValue(JSONObject responseParams, String key) throws JSONException {
		return responseParams.has(key) ? Double.parseDouble(responseParams.getString(key).replace(",", "")) : 0.0;
	}
	
	private static String getStringValue(JSONObject responseParams, String key) throws JSONException {
		return responseParams.has(key) ? responseParams.getString(key) : "";
	}
	
	/**
	 * Parse the response content of EQUITY Csv file
	 * 
	 * @param filePath - Csv file path to parse
	 */
	public static void parseEquityCsvFile(String filePath) {
		ApplicationData appData = ApplicationData.getSharedInstance();
		CSVReader csvReader = null;
		// The file is found from the request URL, and the finally block deletes it whether or not
		// parsing succeeds.
		LocalFileManager fileManager = LocalFileManager.sharedFileManager(null);
		File csvFile = new File(fileManager.getAbsolutePathForURL(filePath, false));
		try {
			InputStream csvInputStream = StockAnalyzer.getAppContext().getContentResolver().openInputStream(Uri.fromFile(csvFile));
			csvReader = new CSVReader(new InputStreamReader(csvInputStream));
			List<String[]> dataRowList = csvReader.readAll();
			// This is taken once before the loop, so when the user starts with no favourites,
			// every sensex stock found in the file is marked, not just the first.
			boolean hasNoFavourites = (appData.getFavStocks().size() == 0);
			ArrayList<String> sensexStocksArray = new ArrayList<String>(Arrays.asList(StockAnalyzer.getAppContext().getResources().getStringArray(R.array.sensex)));

			// Row 0 is the header. Column 0 is the stock code and column 1 the company name. Codes
			// with no stored stock are skipped, so this file renames stocks but never creates
			// them.
			for (int rowIndex = 1; rowIndex < dataRowList.size(); rowIndex++) {
				String[] fields = dataRowList.get(rowIndex);
				String stockCode = fields[0];
				String stockName = fields[1];
				Stock stock = appData.getStockForCode(stockCode);
				if (stock != null) {
					stock.setCompanyName(stockName);
					if (hasNoFavourites && sensexStocksArray.contains(stockCode)) {
						stock.setFavorite(true);
					}

					appData.updateStock(stock);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			fileManager.deleteFileForURL(filePath);
			try {
				if (csvReader != null) {
					csvReader.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Parse the response content of BhavCopy Zip file
	 * 
	 * @param filePath - Zip file path to parse
	 */
	public static void parseNSEBhavCopyResponse(String filePath) {
		Date timeStamp = null;
		LocalFileManager fileManager = LocalFileManager.sharedFileManager(null);
		// Only the first file entry of the zip is read as text. The zip is deleted before parsing,
		// whatever the unzip result.
		String responseString = UnZipTask.getZipFileContent(fileManager.getAbsolutePathForURL(filePath, false));
		fileManager.deleteFileForURL(filePath);
		
		ApplicationData appdata = ApplicationData.getSharedInstance();
		ArrayList<String> seriesArray = new ArrayList<String>(Arrays.asList(StockAnalyzer.getAppContext().getResources().getStringArray(R.array.stock_price_series)));
		
		if (responseString != null && responseString.length() > 0) {
			ArrayList<String> rowsArray = CSVParser.getAllRows(responseString);
			// remove first line as it is headers
			rowsArray.remove(0);
			for (String row : rowsArray) {
				ArrayList<String> columnsArray = CSVParser.getFieldsFromRow(row);
				// A row is kept only when column 1, the series, is one of the configured
				// stock_price_series values.
				if (seriesArray.indexOf(columnsArray.get(1)) >= 0) {
					Stock currentStock = appdata.getStockForCode(columnsArray.get(0));
					// An unknown code gets a new Stock inserted first, so the price row has an
					// owner in the store.
					if (currentStock == null) {
						currentStock = new Stock();
						currentStock.setCode(columnsArray.get(0));
						// use the stock code as company name for create, later it will be overridden by Company name CSV file
						currentStock.setCompanyName(currentStock.getCode());
						appdata.insertStock(currentStock);
					}

					PriceData pricedata = new PriceData();
					// Columns 2–6 are open, high, low, close and last, and column 8 (TOTTRDQTY) is volume. A
					// non-numeric cell throws and ends the whole parse.
					pricedata.setOpenPrice(Double.parseDouble(columnsArray.get(2)));
					pricedata.setHighPrice(Double.parseDouble(columnsArray.get(3)));
					pricedata.setLowPrice(Double.parseDouble(columnsArray.get(4)));
					pricedata.setClosePrice(Double.parseDouble(columnsArray.get(5)));
					pricedata.setLastPrice(Double.parseDouble(columnsArray.get(6)));
					pricedata.setVolume(Double.parseDouble(columnsArray.get(8)));

					// The trade date comes from column 10 of the first kept row whose date parses,
					// and is reused for every later row. Until a date parses, rows keep a null
					// timestamp and are not stored.
					if (timeStamp == null) {
						try {
							timeStamp = AppConstant.csvDate.parse(columnsArray.get(10));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					pricedata.setStartTimeStamp(timeStamp);
					pricedata.setEndTimeStamp(timeStamp);
					// The trend is negative only when open exceeds close. Open 100 with close 98
					// gives negative; open 100 with close 100 gives positive.
					if (pricedata.getOpenPrice() > pricedata.getClosePrice()) {
						pricedata.setTrend(AppConstant.TREND_NEGATIVE);
					} else {
						pricedata.setTrend(AppConstant.TREND_POSITIVE);
					}
					if (timeStamp != null) {
						// resetClosePrice runs before the new daily row is added. The row goes
						// both into the stock's in-memory list and into the store.
						currentStock.resetClosePrice();
						currentStock.getDailyValues().add(pricedata);
						appdata.insertPriceData(currentStock, pricedata);
					}
				}
			}

			// The date is marked as downloaded only if one parsed, and it is the first parsed
			// date.
			if (timeStamp != null) {
				appdata.contentDownloadedForDate(timeStamp);
			}
		}
	}

	/**
	 * Parse the NSE Live price HTML response holding JSON data
	 * 
	 * @param responseContent - HTML String to parse
	 * @param requestParams - Stock to update
	 */
	public static void parseNSELivePriceResponseOLD(String responseContent, Object requestParams) {
		Document parsedDocument = Jsoup.parse(responseContent);
		ApplicationData appdata = ApplicationData.getSharedInstance();
		// The success code is set before parsing; a parse error reports a server error and leaves
		// the stock partly updated.
		appdata.setResponseCode(HTTPResponseCode.Success);

		Stock stock = (Stock) requestParams;
		// The JSON sits as text inside the element with id responseDiv. The first object of its
		// data array holds the quote fields.
		Element responseElement = parsedDocument.getElementById(HTML_ID_DIV);
		String jsonString = responseElement.text().trim();
		try {
			JSONObject responseParams = new JSONObject(jsonString);
			JSONArray quoteArray = responseParams.getJSONArray(TAG_DATA);
			responseParams = quoteArray.getJSONObject(0);
			
			stock.setLastTradedPrice(getDoubleValue(responseParams, TAG_LAST_PRICE));
			stock.setOpenPrice(getDoubleValue(responseParams, TAG_DAY_OPEN));
			stock.setDayHighPrice(getDoubleValue(responseParams, TAG_DAY_HIGH));
			stock.setDayLowPrice(getDoubleValue(responseParams, TAG_DAY_LOW));
			stock.setpChange(getDoubleValue(responseParams, TAG_PCHANGE));
		} catch (Exception e) {
			appdata.setResponseCode(HTTPResponseCode.ServerError);
		}
	}
	
	/**
	 * Parse the NSE Live price JSON response
	 * 
	 * @param responseFilePath - path of the file holding the JSON response
	 * @param requestParams - Stock to update
	 */
	public static void parseNSELivePriceResponse(String responseFilePath, Object requestParams) {
		ApplicationData appdata = ApplicationData.getSharedInstance();
		// Success is set before the file is read; a read or JSON error reports a server error.
		appdata.setResponseCode(HTTPResponseCode.Success);

		Stock stock = (Stock) requestParams;
		LocalFileManager fileManager = LocalFileManager.sharedFileManager(null);
		File responseFile = new File(fileManager.getAbsolutePathForURL(responseFilePath, false));
        // Lines are rejoined with '\n'. A read error is swallowed and keeps what was read so far;
        // an empty text then fails JSON parsing and sets ServerError.
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(responseFile));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
        }
        // The response file is deleted whether or not it was read.
        responseFile.delete();
        
		try {
			// priceInfo holds lastPrice, open, pChange and an intraDayHighLow object with max and
			// min. A missing priceInfo or intraDayHighLow object throws, while a missing price key
			// only gives 0.0.
			JSONObject responseParams = new JSONObject(text.toString());
			responseParams = responseParams.getJSONObject(TAG_PRICE_INFO);
			stock.setLastTradedPrice(getDoubleValue(responseParams, TAG_LAST_PRICE));
			stock.setOpenPrice(getDoubleValue(responseParams, TAG_DAY_OPEN));
			
			JSONObject intraDayParams = responseParams.getJSONObject(TAG_INTRADAY);
			stock.setDayHighPrice(getDoubleValue(intraDayParams, TAG_DAY_HIGH));
			stock.setDayLowPrice(getDoubleValue(intraDayParams, TAG_DAY_LOW));
			
			stock.setpChange(getDoubleValue(responseParams, TAG_PCHANGE));
		} catch (Exception e) {
			appdata.setResponseCode(HTTPResponseCode.ServerError);
		}
	}

	/**
	 * Null or empty content changes nothing, not even the response code.
	 */
	public static void parseCheckForUpdateResponse(String responseContent, Object requestParams) {
		ApplicationData appdata = ApplicationData.getSharedInstance();
		if (responseContent != null && responseContent.length() > 0) {
			try {
				JSONObject jsonobject = new JSONObject(responseContent);
				int responseCode = getIntValue(jsonobject, TAG_CODE);
				// The numeric code is an ordinal into HTTPResponseCode, e.g. 0 selects the first
				// constant. A missing code (-1) or an out-of-range code throws, is logged, and
				// leaves the response code unchanged.
				appdata.setResponseCode(HTTPResponseCode.values()[responseCode]);
				
				// getString throws when version is absent. After a valid code, the response code
				// is then already set while latestAppVersion keeps its old value.
				if (jsonobject.getString("version") != null)
					appdata.latestAppVersion = jsonobject.getString("version");
			} catch (Exception e) {
				AppDebugLog.println("Exception in parseCheckForUpdateRequest : " + e.getLocalizedMessage());
			}
		}
	}
}
