package app.auth2;

/**
 * Builder type that ProxyOptions' constructor takes; the code only ever passes null.
 */
final class ProxyOptionsBuilder
{
}
