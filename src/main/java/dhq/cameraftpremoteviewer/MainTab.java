package dhq.cameraftpremoteviewer;

/**
 * The main screen (started by name as "MainTab"): camera lists, events, saved files, how to add a
 * camera and the account, as its bases build them.
 */
public class MainTab extends MainTabAction {
}
