/*
 * Builds a playback progress report for a lecture. A Playback part holds the percent, the last
 * second played and a history of Integer pairs. A SynchroData part holds concept progress entries
 * and test id strings. The constructor creates both parts, and the outer methods write into them,
 * so the parts only need to be filled before the object is read or sent.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

import java.util.ArrayList;
import java.util.List;

public class VideoPlaybackProgress {

    /**
     * The lists start null; each getter swaps in a new empty list on first access and returns the
     * stored list itself, so changes made through it persist.
     */
    public class SynchroData {
        private List<Concept> concepts = null;
        private List<String> tests = null;

        void addConcept(Concept concept) {
            if (concepts == null) {
                concepts = new ArrayList<>();
            }
            concepts.add(concept);
        }

        public List<Concept> getConcepts() {
            if (concepts == null) {
                concepts = new ArrayList<>();
            }
            return concepts;
        }

        /**
         * Accepts null; the next getConcepts call then replaces it with an empty list.
         */
        public void setConcepts(List<Concept> concepts) {
            this.concepts = concepts;
        }

        public List<String> getTests() {
            if (tests == null) {
                tests = new ArrayList<>();
            }
            return tests;
        }

        public void setTests(List<String> tests) {
            this.tests = tests;
        }
    }

    private class Concept {

        int id;
        /**
         * Stored as float; addSynchroConcept's long argument widens into it implicitly.
         */
        float progressPercent;


        Concept(int id, float progressPercent) {
            this.id = id;
            this.progressPercent = progressPercent;
        }
    }

    public class Playback {
        private float progressPercent;
        private int lastPlaybackSecond;
        /**
         * Each entry is an array of Integers; setProgress writes a single [0, percent] entry.
         */
        private List<Integer[]> progressHistory = null;


        Playback() {
            this.progressHistory = new ArrayList<>();
        }

        /**
         * Widens the stored float to double.
         */
        public double getProgressPercent() {
            return progressPercent;
        }

        public int getLastPlaybackSecond() {
            return lastPlaybackSecond;
        }

        /**
         * Returns the stored list, not a copy.
         */
        public List<Integer[]> getProgressHistory() {
            return progressHistory;
        }

        public void setProgressHistory(List<Integer[]> progressHistory) {
            this.progressHistory = progressHistory;
        }

        public void setProgressPercent(float progressPercent) {
            this.progressPercent = progressPercent;
        }

        public void setLastPlaybackSecond(int lastPlaybackSecond) {
            this.lastPlaybackSecond = lastPlaybackSecond;
        }
    }

    private Playback playback;
    private VideoPlaybackProgress.SynchroData synchroData;
    /**
     * Stays 0 until setLectureId is called.
     */
    private int lectureId;

    public VideoPlaybackProgress() {
        playback = new Playback();
        synchroData = new SynchroData();
    }

    /**
     * The long percent widens to float for the Concept; e.g. 75 becomes 75.0f. Entries accumulate,
     * with no check for a repeated id.
     */
    public void addSynchroConcept(int id, long progressPercent) {
        synchroData.addConcept(new Concept(id, progressPercent));
    }

    /**
     * Replaces the whole history with one pair, dropping earlier pairs; e.g. setProgress(40)
     * leaves [[0, 40]]. It leaves progressPercent untouched, since setProgressPercent sets that
     * separately.
     */
    public void setProgress(int progressPercent) {
        List<Integer[]> progress = new ArrayList<>();
        progress.add(new Integer[]{0, progressPercent});
        this.playback.setProgressHistory(progress);
    }

    public void setProgressPercent(float progressPercent) {
        this.playback.setProgressPercent(progressPercent);
    }

    /**
     * Has no set prefix but writes Playback.lastPlaybackSecond.
     */
    public void lastPlaybackSecond(int second) {
        this.playback.setLastPlaybackSecond(second);
    }

    public int getLectureId() {
        return lectureId;
    }

    public void setLectureId(int lectureId) {
        this.lectureId = lectureId;
    }

    public VideoPlaybackProgress.Playback getPlayback() {
        return playback;
    }

    public VideoPlaybackProgress.SynchroData getSynchroData() {
        return synchroData;
    }


}
