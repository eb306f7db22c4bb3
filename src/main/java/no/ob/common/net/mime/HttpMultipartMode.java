package no.ob.common.net.mime;

/**
 * Defines the modes provided for multipart encoding for HTTP transfers.
 */
public enum HttpMultipartMode {

	/** Codes multipart strictly. */
	STRICT,

	/** Specific behavior to make file upload work with some browsers. */
	BROWSER_COMPATIBLE

}
