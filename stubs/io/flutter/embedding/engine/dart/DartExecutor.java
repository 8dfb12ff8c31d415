// Stand-in for Flutter's embedding class io.flutter.embedding.engine.dart.DartExecutor (no Dart VM): only the members this app calls.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * The engine's messenger.
 */
public class DartExecutor implements BinaryMessenger
{
	/** No Dart VM here: the pages' calls come from the host (MethodChannel.dispatchFromDart). */
	public void executeDartEntrypoint(DartEntrypoint entrypoint)
	{
	}

	public static class DartEntrypoint
	{
		public final String dartEntrypointFunctionName;

		public DartEntrypoint(String dartEntrypointFunctionName)
		{
			this.dartEntrypointFunctionName = dartEntrypointFunctionName;
		}

		public static DartEntrypoint createDefault()
		{
			return new DartEntrypoint("main");
		}
	}
}
