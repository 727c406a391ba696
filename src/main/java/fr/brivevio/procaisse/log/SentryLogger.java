/*
 * Lazily created singleton that reports exceptions to a Sentry server. log first probes the server
 * host and drops the exception when it is unreachable. Otherwise it fills the client context with
 * tags and extras (license details, the cached MarqueNFC instance, version strings, restaurant
 * phone) before sending. The InfoUserLog and MarqueNFC objects are kept in fields and reused
 * across calls.
 */
package fr.brivevio.procaisse.log;

import com.telvozo.basic.BasicStorage;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.util.LogToFile;
import com.utils.NetworkUtils;

import io.sentry.SentryClient;
import io.sentry.SentryClientFactory;
import io.sentry.context.Context;

import java.util.Map;

public class SentryLogger {

    private final String SENTRY_HOST = "sentry.example";
    private final String SENTRY_DSN = "http://SENTRY_PUBLIC_KEY@sentry.example/2";

    private SentryClient sentry = null;
    private InfoUserLog mInfoUserLog = null;
    /**
     * Read from BasicStorage only once it holds MARQUE_NF_INSTANCE; until then it stays null and
     * is retried on later calls.
     */
    private MarqueNFC marqueNFCDB = null;



    private static SentryLogger mInstance = null;

    private SentryLogger() {
        sentry = SentryClientFactory.sentryClient(SENTRY_DSN);
    }

    /**
     * Synchronized so concurrent first calls build a single SentryClient.
     */
    public static synchronized SentryLogger getInstance() {
        if (mInstance == null) {
            mInstance = new SentryLogger();
        }
        return mInstance;
    }

    /**
     * Probes port 80 on the Sentry host with a 5000 ms timeout, so a failed check can delay log by
     * up to that long.
     */
    private boolean isNetworkConnected() {
        return NetworkUtils.isNetworkConnected(SENTRY_HOST, 80, 5000);
    }

    /**
     * Version strings and phone are rewritten on every call, whereas license fields are set only
     * while AppLocal.licenseText is non-null, and the MarqueNFC value is set only if InfoUserLog
     * has none yet.
     */
    private Map<String, Object> fillInfosExtra() {
        if (marqueNFCDB == null && BasicStorage.contains("MARQUE_NF_INSTANCE")) {
            marqueNFCDB = (MarqueNFC) BasicStorage.getObject("MARQUE_NF_INSTANCE");
        }
        if (mInfoUserLog == null) {
            mInfoUserLog = new InfoUserLog();
        }
        if (mInfoUserLog.getMarqueNFC() == null) {
            mInfoUserLog.setMarqueNFC(marqueNFCDB);
        }

        mInfoUserLog.setDatabaseVersion("3.92.62");
        mInfoUserLog.setSoftwareVersion("5.0.34");
        if(AppLocal.licenseText!=null){
            mInfoUserLog.setLicenseEmail(AppLocal.licenseText.getUserEMail());
            mInfoUserLog.setLicenseCompany(AppLocal.licenseText.getUserCompany());
            mInfoUserLog.setLicenseFullName(AppLocal.licenseText.getUserFullName());
            mInfoUserLog.setLicenseId(AppLocal.licenseText.getLicenseID());
            mInfoUserLog.setLicenseActivationId(AppLocal.licenseText.getActivationID());
        }
        mInfoUserLog.setPhoneTicket(AppLocal.phoneRestaurant);

        return mInfoUserLog.asMap();
    }

    /**
     * The id tag concatenates with "", so a null activation ID becomes the text "null". Every map
     * entry becomes an extra under its own key.
     */
    private Context getContextAndFillExtra() {
        Context context = sentry.getContext();

        Map<String, Object> data = fillInfosExtra();

        if(AppLocal.licenseText!=null){
            context.addTag("id", AppLocal.licenseText.getActivationID()+"");
        }
        context.addTag("Teamviwer_id", LogToFile.getTeamViewerId());

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            context.addExtra(key, value);
        }

        return context;
    }

    /**
     * Context, release and server name are set before sendException so the event carries them.
     */
    public void log(Throwable e) {
        if (isNetworkConnected()) {
            getContextAndFillExtra();

            sentry.setRelease("5.0.34");
            if(AppLocal.licenseText!=null){
                sentry.setServerName(AppLocal.licenseText.getUserCompany());
            }
            sentry.sendException(e);
        }
    }

}
