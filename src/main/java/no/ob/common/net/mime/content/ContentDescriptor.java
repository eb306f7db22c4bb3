package no.ob.common.net.mime.content;

/**
 * Describes the content of a body part; the parts in use add what they need.
 */
public interface ContentDescriptor {
}
