package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;

/** The <code>ExcludingPatternFilter</code> class is a file filter that accepts file names matching the crash handler's
 * pattern, excluding those already accepted by its delegate filter. */
final class ExcludingPatternFilter implements FilenameFilter {
	@Override
	public final boolean accept(final File dir, final String filename) {
		// The delegate is checked first, so files it accepts are never accepted here, even if they
		// match the pattern.
		if (CrashHandler.delegateFilter.accept(dir, filename)) {
			return false;
		}

		// matches() requires the whole file name to fit the pattern.
		Matcher matcher = CrashHandler.pattern.matcher(filename);
		if (matcher.matches()) {
			return true;
		}

		return false;
	}
}
