// Stand-in for the Spine runtime's Bone under its second alias (c.d.a.Bone); everything is in e_2.
package c.d.a;

public class Bone extends e_2 {
    public Bone(f data, n skeleton, e_2 parent) {
        super(data, skeleton, parent);
    }
}
