package by.pritetro.admin.client.common.multi_spinner;

/**
 * Item type named by SpinnerListener. Nothing in the app creates or reads one, so it carries no
 * members.
 */
public class KeyPairBoolData {
}
