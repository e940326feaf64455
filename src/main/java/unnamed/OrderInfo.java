package unnamed;

// What the server answers to a ringtone search (OrderInfoParser fills it, RingtoneOrder reads it).
final class OrderInfo {
	String resultCode;    // errcode val: "0" found, "999999" see redirectUrl, else an error
	String resultMessage; // errcode desc
	String smsAddress;    // serviceid: where the order SMS goes
	String smsContent;    // message: the order SMS text
	/**
	 * Size of the ringtone in bytes.
	 */
	int sizeBytes;
	String price;         // in yuan, "X.YY" or "0"
	String description;   // explain
	/**
	 * Song and singer of the found ringtone.
	 */
	String songName;
	String singerName;
	/**
	 * Address of the ringtone content.
	 */
	String url;
	int contentMode;      // fullscreen: 1 shows the SMS text before it is sent
	String redirectUrl;   // wappath
	String freeFlag;      // stat: "0" free
	int orderType;        // msg val: 0..3, which way the order goes
}
