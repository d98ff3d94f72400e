// Stand-in: the app's ad service is not rebuilt. This is only the settings type AdProvider.show takes.
package com.ixronia.nabil_alawadhy_mp3;

/**
 * Stand-in for the settings of one ad request.
 */
public final class AdSettings
{
}
