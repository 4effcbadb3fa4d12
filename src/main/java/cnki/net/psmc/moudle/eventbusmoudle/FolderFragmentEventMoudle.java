/*
 * Carries one int position; unlike the models it is not Serializable.
 */
package cnki.net.psmc.moudle.eventbusmoudle;

public class FolderFragmentEventMoudle{
    public int position;
    public FolderFragmentEventMoudle(int position){
        this.position = position;
    }
}
