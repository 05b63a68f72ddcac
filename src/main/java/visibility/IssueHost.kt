/*
 * Declares one mutable property, so each implementer holds its own started flag.
 */
package visibility

/** Whatever shows issues and must know whether it is started, as ActivityStateObserver keeps it. */
interface IssueHost {
    var isStarted: Boolean
}
