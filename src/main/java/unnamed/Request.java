/*
 * A page element that submits a request. activate joins its parameters into a URL-encoded string,
 * taking values that start with '$' from the owning view's form fields and choice items. It then
 * loads the target as a POST with that string as the body, or as a GET with it appended to the
 * query. It draws nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Request extends BaseItem {
	public String url;
	public String method;
	/**
	 * KeyValue pairs in the order they are sent.
	 */
	private Vector params;
	private BrowserView owner;
	
	public Request(final BrowserView v) { method = "get"; params = new Vector(); owner = v; }
	public final void addParam(final String key, final String value) {
		params.addElement(new KeyValue(key, value));
	}
	public final void activate(final int attrs) {
		// Does nothing while the owner is in load state 2.
		if(owner.loadState == 2) return;

		// Get params from webpage elements:
		String formString = null;
		KeyValue kv;
		for(int i = 0; i < params.size(); i++) {
			if((kv = ((KeyValue) params.elementAt(i))).value.startsWith("$")) {
				// Dynamic value (taken from the page element whose name appears after the '$'):
				String paramName = kv.value.substring(1, kv.value.length()).toLowerCase();
				// Check form fields:
				for(int j = 0; j < owner.lines.size(); j++) {
					if(owner.getLine(j) instanceof FormField) {
						// Matches when the line's name occurs anywhere inside the lowercased name
						// after '$'; the first matching line wins, and a parameter with no match
						// is left out.
						if(paramName.indexOf(((FormField) owner.getLine(j)).name.toLowerCase()) != -1) {
							if(formString == null) formString = kv.key + "=" + UrlEncoder.encode(((FormField) owner.getLine(j)).value, "UTF-8");
							else formString += "&" + kv.key + "=" + UrlEncoder.encode(((FormField) owner.getLine(j)).value, "UTF-8");
							break;
						}
					} else if(owner.getLine(j) instanceof ChoiceItem) {
						if(paramName.indexOf(((ChoiceItem) owner.getLine(j)).name.toLowerCase()) != -1) {
							if(formString == null) formString = kv.key + "=" + UrlEncoder.encode(((ChoiceItem) owner.getLine(j)).selectedValue, "UTF-8");
							else formString += "&" + kv.key + "=" + UrlEncoder.encode(((ChoiceItem) owner.getLine(j)).selectedValue, "UTF-8");
							break;
						}
					}
				}
			} else {
				if(formString == null) formString = kv.key + "=" + UrlEncoder.encode(kv.value);
				else formString += "&" + kv.key + "=" + UrlEncoder.encode(kv.value);
			}
		}

		// Send Request:
		if(method != null && !method.toUpperCase().equals("GET") && !method.equals("")) {
			url = MediaUtils.resolveUrl(owner.currentUrl, url);
			
			PageFetcher.deleteCache(url);
			
			try { owner.startLoad(url, (formString == null ? "" : formString).getBytes("UTF-8"), "POST"); }
			catch(Exception e) { e.printStackTrace(); }
			
		} else {
			// GET
			url = MediaUtils.resolveUrl(owner.currentUrl, url);
			// Adds '?' when the URL has none, nothing when it ends in '?' or '&', else '&'; for
			// example, a URL ending in 'x?a=1' gets '&'.
			String url2 = formString == null ? url : url + ((url.indexOf('?') == -1) ? "?" : (url.endsWith("?") || url.endsWith("&")) ? "" : "&") + formString;
			owner.loadUrl(url2);
		}
	}
	
    public final void paint(final Graphics g, int attrs) { }
    public final void paintFocused(final Graphics g, int attrs) { }

}
