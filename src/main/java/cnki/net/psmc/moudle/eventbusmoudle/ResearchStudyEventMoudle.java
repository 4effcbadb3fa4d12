/*
 * Same single int position carrier, built only through its constructor.
 */
package cnki.net.psmc.moudle.eventbusmoudle;

public class ResearchStudyEventMoudle {
    public int position;
    public ResearchStudyEventMoudle(int position){
        this.position = position;
    }
}
