/*
 * Uploads a batch of error reports as a sessionless JSON POST over http to /log/reportErrors, with
 * a retry limit of 4. buildBody serializes the pending reports until the array passes 100 KiB and
 * records which ones it included. On a response with a success key, the result message carries the
 * newest timestamp among those included reports; any other response goes to handleFailure.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReportRequest extends ApiRequest
{
    public ErrorReportRequest(List<ErrorReport> errorReports)
    {
        super(1078, "/log/reportErrors");
        this.pendingErrors = errorReports;
    }

    @Override
    protected String getScheme()
    {
        return "http";
    }
    @Override
    protected int getMaxRetries()
    {
        return 4;
    }

    @Override
    protected String getHttpMethod()
    {
        return "POST";
    }

    @Override
    protected JSONObject buildBody() throws JSONException
    {
        JSONObject body = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        reportedErrors = new ArrayList<ErrorReport>(); // this will hold the processed errors from the pending errors
        for(ErrorReport errorReport : pendingErrors)
        {
            // The size is measured on the array built so far, before this report is added. Once it
            // exceeds 102400 bytes the loop stops, and the remaining reports stay out of
            // reportedErrors.
            if (isOversized(jsonArray.toString()))
            {
                // we reached the limit we can send
                break;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("utc_date", errorReport.getUtcDate());
            jsonObject.put("errorName", errorReport.getErrorName());
            jsonObject.put("errorMessage", errorReport.getErrorMessage());
            jsonObject.put("version", errorReport.getVersionName());
            jsonObject.put("body", errorReport.getBody());
            jsonObject.put("parameters", errorReport.getParameters());

            // WEBSERVICE reports must be WebServiceResponse instances, or the cast throws
            // ClassCastException. errorCode is sent only when it isn't -1, and operation only when
            // it is non-empty.
            if (errorReport.getType() == ErrorReport.ErrorType.WEBSERVICE)
            {
                WebServiceResponse wsErrorReport = (WebServiceResponse)errorReport;
                if (wsErrorReport.getErrorCode() != -1)
                {
                    jsonObject.put("errorCode", wsErrorReport.getErrorCode());
                }
                if (!TextUtils.isEmpty(wsErrorReport.getOperation()))
                {
                    jsonObject.put("operation", wsErrorReport.getOperation());
                }
            }
            jsonArray.put(jsonObject);
            reportedErrors.add(errorReport); // add this to the errors that are processed
        }
        body.put("errorReport", jsonArray);
        return body;
    }

    private boolean isOversized(String request)
    {
        // the request must not exceed 100K
        int lengthInBytes = request.getBytes().length;
        // 100 * 1024 is 102400 bytes; getBytes above uses the platform default charset, so
        // non-ASCII text counts more bytes than chars.
        return lengthInBytes > 100 * 1024;
    }

    @Override
    public boolean requiresSession()
    {
        return false;
    }

    @Override
    protected void handleResponse(JSONObject response, Message msg) throws JSONException
    {
        // Only the presence of the success key matters, not its value.
        if (response.has("success"))
        {
            fillResultMessage(response, msg);
        }
        else
        {
            handleFailure(response, msg);
        }
    }

    @Override
    protected void fillResultMessage(final JSONObject successResponse, final Message msg)
    {
        // Relies on buildBody having run for this request, since reportedErrors is only assigned
        // there.
        msg.obj = buildResult(reportedErrors);
    }

    /**
     * Scans for the largest timestamp, starting from 0: timestamps 5, 9 and 7 give 9, and an empty
     * list gives 0.
     */
    protected LatestErrorResult buildResult(List<ErrorReport> reportedErrors)
    {
        // calculate the latest timestamp of the error reports
        long max = 0;
        for(ErrorReport errorReport : reportedErrors)
        {
            if (errorReport.getTimestamp() > max)
            {
                max = errorReport.getTimestamp();
            }
        }
        return new LatestErrorResult(max);
    }

    private List<ErrorReport> pendingErrors;
    private List<ErrorReport> reportedErrors;

    public class LatestErrorResult extends BaseRequest.ApiCallResult<ErrorReportRequest>
    {
        public LatestErrorResult(long latest)
        {
            mLatest = latest;
        }

        public long getLatest()
        {
            return mLatest;
        }
        private long mLatest;
    }
}
