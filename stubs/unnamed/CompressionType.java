// Stand-in for the analytics SDK's payload compression setting (outside code, the Google
// Analytics dispatcher; analytics is not rebuilt).
package unnamed;

public enum CompressionType {
    NONE, GZIP
}
