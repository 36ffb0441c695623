/*
 * Checks the download screen, the equity-list fetch, UnZipTask and the ParseManager parsers
 * against the shared ApplicationData. UI tests tap through AppTestHelper, wait for the progress
 * overlay to go and then read rows and stored stocks. Parser tests write a body to
 * responseFile(url) and call the parser directly. restart() re-runs the application's onCreate
 * over the same database, so checks after it see stored state, not memory.
 */
package com.nortevia.stockanalyzer;

import static com.nortevia.stockanalyzer.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.nortevia.data.AppConstant.HTTPResponseCode;
import com.nortevia.data.DownloadedDate;
import com.nortevia.data.PriceData;
import com.nortevia.data.Stock;
import com.nortevia.network.LocalFileManager;
import com.nortevia.parser.ParseManager;
import com.nortevia.parser.UnZipTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Column line of a bhavcopy CSV; the parser test puts it first and checks that no stock is
     * made from it.
     */
    private static final String HEADER = "SYMBOL,SERIES,OPEN,HIGH,LOW,CLOSE,LAST,PREVCLOSE,TOTTRDQTY,TOTTRDVAL,TIMESTAMP,TOTALTRADES,ISIN,\n";

    /**
     * Writes one entry into a new zip. Try-with-resources closes the stream, and so finishes the
     * archive, before the file is read back; returns file for chaining.
     */
    private static File zip(File file, String entry, String content) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes());
        }
        return file;
    }

    /** The file where RequestTask saves the body of the URL. */
    private static File responseFile(String url) {
        // Tests write a body at this path so that a parser reads it as if it had been downloaded
        // there.
        return new File(LocalFileManager.sharedFileManager(null).getAbsolutePathForURL(url, true));
    }

    @Test
    public void tappedDateIsDownloadedAndAHolidayStaysPending() {
        appData().setStartDate(START_DATE);
        BhavcopyDownloadDateActivity screen = Robolectric.buildActivity(BhavcopyDownloadDateActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.contentList);
        View overlay = screen.findViewById(R.id.containerProgress);
        rows(list).get(0).performClick();
        // Checked before any looper idle, so the tap itself must show the overlay, before the
        // background download ends.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        waitFor(() -> overlay.getVisibility() == View.GONE);
        // A finished date hides its button as INVISIBLE, not GONE. The start date's archive gives
        // RELIANCE one price and holds no SMALLCO row.
        assertEquals(View.INVISIBLE, rows(list).get(0).findViewById(R.id.btnDownload).getVisibility());
        assertEquals(1, appData().getStockForCode("RELIANCE").getDailyValues().size());
        assertNull(appData().getStockForCode("SMALLCO"));

        List<View> rows = rows(list);
        // The holiday has no archive, so its download fails.
        View holiday = rows.stream().filter(row -> text(row).equalsIgnoreCase("17DEC2026")).findFirst().get();
        holiday.performClick();
        waitFor(() -> overlay.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, holiday.findViewById(R.id.btnDownload).getVisibility());
        // After the failure the button stays visible, and the touch-blocking window flag must be
        // cleared.
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // After restart() only the start date reads as downloaded, so the holiday was stored as
        // pending.
        restart();
        for (DownloadedDate date : appData().getDownloadDateList())
            assertEquals(date.getDownloadDate().equalsIgnoreCase(START_DATE), date.isDownloadStatus());
    }

    /**
     * After downloadAll exactly the DATA_DAYS dates are done, ACMEIND has a price for each of the
     * five days, and the newly listed stock has three and its full name.
     */
    @Test
    public void downloadAllWalksEveryPendingDateThenFetchesTheEquityList() {
        downloadAll();
        for (DownloadedDate date : appData().getDownloadDateList())
            assertEquals(DATA_DAYS.contains(date.getDownloadDate().toUpperCase()), date.isDownloadStatus());
        assertEquals(5, appData().getStockForCode("ACMEIND").getDailyValues().size());
        assertEquals(3, appData().getStockForCode("NEWLIST").getDailyValues().size());
        assertEquals("Newlist Technologies Limited", appData().getStockForCode("NEWLIST").getCompanyName());
    }

    @Test
    public void equityListNamesStocksAndStarsTheSensexOnlyWithoutFavourites() {
        appData().setStartDate(START_DATE);
        Stock acme = addStock("ACMEIND", "ACMEIND", true);
        addStock("RELIANCE", "RELIANCE", false);
        BhavcopyDownloadDateActivity screen = Robolectric.buildActivity(BhavcopyDownloadDateActivity.class).setup().get();
        View overlay = screen.findViewById(R.id.containerProgress);
        // This item fetches only the equity list, so the first date stays pending while names are
        // filled in.
        shadowOf(screen).clickMenuItem(R.id.button);
        waitFor(() -> overlay.getVisibility() == View.GONE);
        Stock reliance = appData().getStockForCode("RELIANCE");
        assertFalse(appData().getDownloadDateList().get(0).isDownloadStatus());
        assertEquals("Reliance Industries Limited", reliance.getCompanyName());
        assertFalse(reliance.isFavorite());

        acme.setFavorite(false);
        appData().updateStock(acme);
        shadowOf(screen).clickMenuItem(R.id.button);
        waitFor(() -> overlay.getVisibility() == View.GONE);
        // reliance and acme were read before this fetch, so the fetch must change the Stock
        // objects ApplicationData already holds. With no favourite left, it stars RELIANCE.
        assertTrue(reliance.isFavorite());
        assertFalse(acme.isFavorite());
    }

    @Test
    public void unZipTaskExtractsTheFirstEntryAndRefusesOneOutsideItsFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Arrays hold what the callbacks set, since a lambda can capture only effectively final
        // locals.
        Uri[] extracted = new Uri[2];
        File zip = zip(new File(activity.getCacheDir(), "a.zip"), "prices.csv", "SYMBOL\n");
        new UnZipTask(1, activity, Uri.fromFile(zip), uri -> extracted[0] = uri).execute();
        waitFor(() -> extracted[0] != null);
        assertEquals(new File(appData().getAppExternalDirectory(), "prices.csv").getPath(), extracted[0].getPath());
        assertEquals("SYMBOL\n", new String(Files.readAllBytes(new File(extracted[0].getPath()).toPath())));

        // A separate flag tells a finished task from a pending one, because the refused entry
        // leaves the Uri null.
        boolean[] done = new boolean[1];
        zip = zip(new File(activity.getCacheDir(), "b.zip"), "../outside.csv", "SYMBOL\n");
        new UnZipTask(1, activity, Uri.fromFile(zip), uri -> {
            extracted[1] = uri;
            done[0] = true;
        }).execute();
        waitFor(() -> done[0]);
        assertNull(extracted[1]);
        // An entry named with ../ is not written in the parent of the external directory.
        assertFalse(new File(appData().getAppExternalDirectory().getParentFile(), "outside.csv").exists());
    }

    @Test
    public void bhavcopyKeepsListedSeriesDatedByTheFirstKeptRow() throws Exception {
        String url = "https://archives.nseindia.com/content/historical/EQUITIES/2026/DEC/cm09DEC2026bhav.csv.zip";
        // The BE row comes first, and the two EQ rows carry later timestamps.
        zip(responseFile(url), "cm09DEC2026bhav.csv", HEADER
                + "SMALLCO,BE,45,46,44,45.5,45.4,45,1000,45500,08-DEC-2026,20,INE000B01002,\n"
                + "ACMEIND,EQ,210,214,208,212,212.5,209,120300,25503600,09-DEC-2026,2406,INE000A01001,\n"
                + "NEWCO,EQ,100,101,97,98,98.5,100,5000,490000,10-DEC-2026,100,INE000C01009,\n");
        ParseManager.parseNSEBhavCopyResponse(url);
        assertFalse(responseFile(url).exists());
        assertNull(appData().getStockForCode("SMALLCO"));
        assertNull(appData().getStockForCode("SYMBOL"));
        Stock newco = appData().getStockForCode("NEWCO");
        assertEquals("NEWCO", newco.getCompanyName());
        // NEWCO closes at 98, below both its open and its previous close of 100, and gets trend
        // -1. A new symbol also sets the new-listing flag.
        assertEquals(-1, newco.getDailyValues().get(0).getTrend());
        assertTrue(appData().isNewStockListed());

        // The stock is starred and stored before restart(), so that readFavoriteStockPrices loads
        // its price from storage afterwards.
        appData().getStockForCode("ACMEIND").setFavorite(true);
        appData().updateStock(appData().getStockForCode("ACMEIND"));
        restart();
        appData().readFavoriteStockPrices();
        PriceData price = appData().getStockForCode("ACMEIND").getDailyValues().get(0);
        // The date comes from the first kept row, not from the skipped BE row's earlier day or the
        // last row's later one.
        assertEquals("09Dec2026", appData().getDownloadDateList().get(0).getDownloadDate());
        assertTrue(appData().getDownloadDateList().get(0).isDownloadStatus());
        // %1$td%1$tb%1$tY prints the timestamp as day, month abbreviation and year. The other
        // values are ACMEIND's open, high, low, close, last and quantity, as doubles.
        assertEquals("09Dec2026 210.0 214.0 208.0 212.0 212.5 120300.0", String.format("%1$td%1$tb%1$tY %2$s %3$s %4$s %5$s %6$s %7$s",
                price.getStartTimeStamp(), price.getOpenPrice(), price.getHighPrice(), price.getLowPrice(),
                price.getClosePrice(), price.getLastPrice(), price.getVolume()));
    }

    @Test
    public void livePriceAndUpdateAnswersAreParsed() throws Exception {
        String url = "https://nseindia.com/api/quote-equity?symbol=ACMEIND";
        Files.write(responseFile(url).toPath(), ("{\"priceInfo\":{\"lastPrice\":\"1,234.5\",\"open\":1200,\"pChange\":-0.75,"
                + "\"intraDayHighLow\":{\"min\":1190,\"max\":1250}}}").getBytes());
        Stock stock = new Stock();
        ParseManager.parseNSELivePriceResponse(url, stock);
        // "1,234.5" drops its grouping comma to give 1234.5, and the negative pChange is kept.
        assertEquals("1234.5 1200.0 1250.0 1190.0 -0.75", stock.getLastTradedPrice() + " " + stock.getOpenPrice() + " "
                + stock.getDayHighPrice() + " " + stock.getDayLowPrice() + " " + stock.getpChange());
        assertFalse(responseFile(url).exists());

        stock = new Stock();
        // The older parser takes page text and reads the JSON inside the responseDiv element,
        // where every value is a comma-grouped string.
        ParseManager.parseNSELivePriceResponseOLD("<html><body><div id=\"responseDiv\">{\"data\":[{\"lastPrice\":\"1,234.50\","
                + "\"open\":\"1,200.00\",\"max\":\"1,250.00\",\"min\":\"1,190.00\",\"pChange\":\"0.75\"}]}</div></body></html>", stock);
        assertEquals("1234.5 1200.0 1250.0 1190.0 0.75", stock.getLastTradedPrice() + " " + stock.getOpenPrice() + " "
                + stock.getDayHighPrice() + " " + stock.getDayLowPrice() + " " + stock.getpChange());
        assertEquals(HTTPResponseCode.Success, appData().getResponseCode());

        // Code 5 sets UpdateAvailable and stores the version. Codes 7 and 42 end at
        // NoLatestApplication and carry no version, so "2.0" stays.
        ParseManager.parseCheckForUpdateResponse("{\"code\": 5, \"version\": \"2.0\"}", null);
        assertEquals(HTTPResponseCode.UpdateAvailable, appData().getResponseCode());
        ParseManager.parseCheckForUpdateResponse("{\"code\": 7}", null);
        ParseManager.parseCheckForUpdateResponse("{\"code\": 42}", null);
        assertEquals(HTTPResponseCode.NoLatestApplication, appData().getResponseCode());
        assertEquals("2.0", appData().latestAppVersion);
    }
}
