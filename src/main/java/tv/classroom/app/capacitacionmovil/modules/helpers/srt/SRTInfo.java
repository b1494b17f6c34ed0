/*
 * Keeps subtitle entries in a TreeSet, so iteration and lookups follow SRT's own ordering, and
 * supports adding, replacing, finding, removing and copying them. Lookups by number build a probe
 * SRT with null times and text.
 */
package tv.classroom.app.capacitacionmovil.modules.helpers.srt;

import java.util.Iterator;
import java.util.TreeSet;

public class SRTInfo implements Iterable<SRT>, Cloneable {

    private final TreeSet<SRT> info;

    public SRTInfo() {
        info = new TreeSet<>();
    }

    public SRTInfo(SRTInfo info) {
        this.info = new TreeSet<>(info.info);
    }

    public void add(SRT srt) {
        // Removing first makes add replace an entry that compares equal, because TreeSet.add keeps
        // an equal element that is already present.
        remove(srt);
        info.add(srt);
    }

    @Override
    public Iterator<SRT> iterator() {
        return info.iterator();
    }

    public int size() {
        return info.size();
    }

    public void remove(SRT srt) {
        info.remove(srt);
    }

    public void remove(int number) {
        info.remove(get(number));
    }

    public SRT get(int number) {
        // tailSet(...).first() returns the first entry not below the probe, so it may not carry
        // this number; it throws NoSuchElementException when nothing is left.
        return info.tailSet(new SRT(number, null, null)).first();
    }

    public SRT get(SRT srt) {
        return info.tailSet(srt).first();
    }

    public boolean contains(int number) {
        return info.contains(new SRT(number, null, null));
    }

    public boolean contains(SRT srt) {
        return info.contains(srt);
    }

    @Override
    public Object clone() {
        return new SRTInfo(this);
    }
}
