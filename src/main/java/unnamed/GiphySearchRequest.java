/*
 * Builds a GIPHY GIF search as a GET request with no body and parses the JSON reply into a
 * SearchResult. The query is URL-encoded once in the constructor, and getUrlPath adds it to the
 * search endpoint together with limit and offset. parseResponse uses Gson to turn the body into an
 * ApiResponse, wraps it, and stores it in the Message for the base class to deliver.
 */
package unnamed;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GiphySearchRequest extends BaseApiRequest {
	
	private int offset;
	
	private int limit;
	
	private String query;
	
	public GiphySearchRequest(String query, final int offset, final int limit) {
		// The value passed to the base request is taken as it is.
		super(11605);
		
		this.offset = offset;
		this.limit = limit;
		// Encoded here, so getUrlPath can add it without any further escaping.
		this.query = encode(query);
	}
	
	private String encode(final String query) {
		try {
			// Form encoding: "funny cat" becomes "funny+cat", and reserved characters such as '&'
			// become percent escapes.
			return URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Fallback that only turns spaces into '+' and leaves other characters unescaped.
			return query.replace(' ', '+');
		}
	}
	
	@Override
	protected JSONObject getRequestBody() {
		return null;
	}
	
	@Override
	protected String getMethod() {
		return "GET";
	}
	
	@Override
	protected String getHttpMethod() {
		return "GET";
	}
	
	@Override
	public String getUrlPath() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("https://api.giphy.com/v1/gifs/search");
		// With query "cat", limit 25 and offset 0, this gives
		// "...search?q=cat&limit=25&offset=0&api_key=..." and then the key.
		builder.append("?q=").append(query);
		builder.append("&limit=").append(limit);
		builder.append("&offset=").append(offset);
		builder.append("&api_key=").append("YOUR_GIPHY_API_KEY");
		
		return builder.toString();
	}
	
	@Override
	protected void parseResponse(final String body, final Message msg) {
		try {
			Gson gson =  new Gson();
	    	ApiResponse data = gson.fromJson(body, ApiResponse.class);
			SearchResult result = new SearchResult(data);
			// The handler that receives msg reads the SearchResult from obj.
			msg.obj = result;
		} catch (JsonSyntaxException e) {
			
			// Keeps the original stack trace, so the report points at where Gson failed.
			JSONException error = new JSONException("parsing failed!");
			error.setStackTrace(e.getStackTrace());
			// JSONException is checked and not declared here
			throw sneakyThrow(error);
		}
	}
	
	@Override
	protected void handleJsonResponse(final JSONObject response, final Message msg) {
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, so the compiler needs no throws
		// clause, yet the exception keeps its real type at runtime. The RuntimeException return
		// type lets callers write "throw".
		throw (T) thrown;
	}
	
	/** Class containing search result request details
	 */
	public class SearchResult extends ApiCallResult<GiphySearchRequest> {
		private ApiResponse result;
		public SearchResult(final ApiResponse result) {
			super();
			
			this.result = result;
		}
		
		/** @return Search result details
		 */
		public ApiResponse getResult() {
			return result;
		}
	}
}
