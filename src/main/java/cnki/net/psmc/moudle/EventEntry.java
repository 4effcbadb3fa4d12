package cnki.net.psmc.moudle;

import com.net.cnki.wrllibrary.util.choosePhoto.entity.PhotoEntry;

import java.util.List;

/**
 * EventBus message carrying a photo list between the note dialog and the gallery. The id tells
 * the direction: 0x20 hands the current selection to the gallery, 0x10 returns the new one.
 */
public class EventEntry {

    public int id;
    public List<PhotoEntry> photos;

    public EventEntry(List<PhotoEntry> photos, int id) {
        this.photos = photos;
        this.id = id;
    }
}
