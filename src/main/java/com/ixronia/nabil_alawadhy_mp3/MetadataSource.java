package com.ixronia.nabil_alawadhy_mp3;

/**
 * The owner of a MetadataHolder.
 */
interface MetadataSource
{
}
