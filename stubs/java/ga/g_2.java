// Stand-in for an unidentified outside type used only as a parameter type (of
// transform.Transformer); nothing calls or implements it.
package ga;

public interface g_2 {
}
