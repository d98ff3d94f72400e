/*
 * Tests Playlist navigation and AudioItem identity and parceling under Robolectric. Each test
 * builds its own playlist through the helper, so no state carries from one test to another. The
 * navigation tests step through the list with advance and previous and check both the returned
 * flag and the resulting current index, covering sequential order, the two repeat modes and a
 * shuffled order.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
  /**
   * Builds a playlist of size asset items whose URIs run track0.mp3, track1.mp3 and so on, so item
   * i has URI "track" + i + ".mp3"; indexOfUri relies on this. Callers vary only the id and the
   * size.
   */
  static Playlist playlist(String id, int size)
  {
    List<AudioItem> items = new ArrayList<AudioItem>();
    for (int i = 0; i < size; i++)
    {
      items.add(new AudioItem("track" + i + ".mp3", "Track " + i, "", TrackType.ASSET, "", "", ""));
    }
    return new Playlist(id, "Audio46760", PlaylistSource.AUTOMATIC, items);
  }

  @Test
  public void sequentialOrderFollowsTheListAndStopsAtTheEndUnlessRepeatingAll()
  {
    Playlist p = playlist("Audio46760/p", 3);
    // A new playlist has no current item (getCurrentItem gives null in a later test), so the first
    // advance lands on index 0 rather than 1.
    assertTrue(p.advance(AdvanceReason.MANUAL));
    assertEquals(0, p.getCurrentIndex());
    p.advance(AdvanceReason.MANUAL);
    p.advance(AdvanceReason.MANUAL);
    assertEquals(2, p.getCurrentIndex());
    // With repeat off, a finished last track gives false and the index stays at 2 instead of
    // wrapping.
    assertFalse(p.advance(AdvanceReason.COMPLETED));
    assertEquals(2, p.getCurrentIndex());
    p.setRepeatMode(RepeatMode.ALL_TRACKS);
    // Repeating all wraps both ways: advance goes from 2 to 0, and previous from 0 back to 2.
    assertTrue(p.advance(AdvanceReason.COMPLETED));
    assertEquals(0, p.getCurrentIndex());
    assertTrue(p.previous());
    assertEquals(2, p.getCurrentIndex());
    p.setRepeatMode(RepeatMode.OFF);
    p.setCurrentIndex(0);
    // With repeat off, previous at the first index fails and leaves the index at 0.
    assertFalse(p.previous());
    assertEquals(0, p.getCurrentIndex());
  }

  @Test
  public void repeatOneKeepsAFinishedTrackButNotAManualSkip()
  {
    Playlist p = playlist("Audio46760/p", 3);
    p.setRepeatMode(RepeatMode.ONE_TRACK);
    p.setCurrentIndex(1);
    // Under ONE_TRACK a finished track replays (index stays 1), but a manual skip still moves on
    // to 2.
    assertTrue(p.advance(AdvanceReason.COMPLETED));
    assertEquals(1, p.getCurrentIndex());
    p.advance(AdvanceReason.MANUAL);
    assertEquals(2, p.getCurrentIndex());
  }

  @Test
  public void shuffleVisitsEveryTrackOnceStartingFromTheCurrentOne()
  {
    Playlist p = playlist("Audio46760/p", 8);
    p.setCurrentIndex(5);
    p.setPlayOrder(PlayOrder.SHUFFLE);
    // The shuffle starts from index 5. The loop below fails if any index comes up twice, because
    // seen.add returns false for a repeat, and the final count proves all 8 tracks were visited.
    p.shuffle();
    Set<Integer> seen = new HashSet<Integer>();
    seen.add(p.getCurrentIndex());
    while (p.advance(AdvanceReason.MANUAL))
    {
      assertTrue(seen.add(p.getCurrentIndex()));
    }
    assertEquals(8, seen.size());
    int last = p.getCurrentIndex();
    // After the end of the shuffled order, one step back followed by one step forward must return
    // to the same last track.
    p.previous();
    assertTrue(p.advance(AdvanceReason.MANUAL));
    assertEquals(last, p.getCurrentIndex());
    // Walking back to the start of the shuffled order must end on 5, the track that was current
    // when shuffle was called.
    while (p.previous())
    {
    }
    assertEquals(5, p.getCurrentIndex());
  }

  @Test
  public void indexesOutsideTheListGiveNoItem()
  {
    Playlist p = playlist("Audio46760/p", 2);
    // Valid indexes run from 0 to size - 1. Here size is 2, so -1 and 2 are both rejected.
    assertFalse(p.isValidIndex(-1));
    assertFalse(p.isValidIndex(2));
    assertNull(p.getItem(2));
    assertNull(p.getCurrentItem());
    // Items are matched by URI, and -1 means no item has that URI.
    assertEquals(1, p.indexOfUri("track1.mp3"));
    assertEquals(-1, p.indexOfUri("other.mp3"));
    assertEquals("Audio46760", p.getFolder());
    // An empty playlist has nothing to advance to.
    assertFalse(playlist("Audio46760/p", 0).advance(AdvanceReason.MANUAL));
  }

  @Test
  public void samePlaylistIsTheSameAlbumAndEqualIsTheSameObject()
  {
    Playlist p = playlist("Audio46760/p", 2);
    Playlist copy = playlist("Audio46760/p", 2);
    // Two playlists built from the same arguments count as the same playlist, and one with a
    // different id does not. isEqualTo holds only for the object itself, not for an equal copy.
    assertTrue(p.isSamePlaylist(copy));
    assertFalse(p.isSamePlaylist(playlist("Audio46762/p", 2)));
    assertFalse(p.isSamePlaylist(null));
    assertTrue(p.isEqualTo(p));
    assertFalse(p.isEqualTo(copy));
    assertTrue(AudioItem.isSameItem(p.getItem(0), copy.getItem(0)));
    assertFalse(AudioItem.isSameItem(p.getItem(0), null));
    // Two empty items do not match each other.
    assertFalse(AudioItem.empty().isSameItem(AudioItem.empty()));
  }

  @Test
  public void audioItemSurvivesAParcel()
  {
    AudioItem item = new AudioItem("http://localhost:8000/stream", "Live", "desc", TrackType.STREAM, "a", "b", "2001");
    Parcel parcel = Parcel.obtain();
    item.writeToParcel(parcel, 0);
    // Writing leaves the position at the end of the data, so it must be reset to 0 before the
    // creator reads.
    parcel.setDataPosition(0);
    AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    assertEquals("http://localhost:8000/stream", copy.getUri());
    assertEquals("Live", copy.getTitle());
    assertEquals("desc", copy.getDescription());
    // All seven constructor fields must survive the round trip, and the STREAM type still reports
    // a live stream.
    assertTrue(copy.getTrackType().isLiveStream());
    assertEquals("a", copy.getArtist());
    assertEquals("b", copy.getAlbum());
    assertEquals("2001", copy.getYear());
  }
}
