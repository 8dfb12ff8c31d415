// Stand-in for Flutter's interface io.flutter.plugin.common.BinaryMessenger: only the type is used (the messenger a MethodChannel talks through).
package io.flutter.plugin.common;

public interface BinaryMessenger
{
}
