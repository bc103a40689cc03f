// Stand-in for the crash-reporting SDK's on-disk report store (outside code, named in package
// unnamed). ConsentState's stand-in caches no report files, so no instance is ever handed out;
// the type only lets ClearDiskCacheTask and CacheExecutor compile.
package unnamed;

public interface DiskCacheStore {
}
