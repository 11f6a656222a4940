/*
 * Home screen tabs; None is the start value that Initialize replaces with Home.
 */
package evtevan.electionresults;

public enum HomeScreenState {
    None,
    Home,
    Opinion,
    More
}
