/*
 * Checks NavigableTree, whose nodes are kept in a bounded cache and read back from a file when
 * evicted. One test matches text printed by main's sample tree. Another builds 300 nodes under a
 * 50-node global cache and checks depth-first walks, sibling walks in both directions, walks by
 * data type, children added under a parent after its list was reread, and close deleting the file.
 * A third checks walking with a cache organised by type.
 */
package oracle.xdo.common.io.tree;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NavigableTreeTest
{
  /**
   * This JUnit-managed directory holds the tree files.
   */
  @TempDir File mDir;

  /** Data of a second type */
  public static class Toy extends LeafData1
  {
    public Toy() {}
    public Toy(String name, int val) { super(name, val); }
    /**
     * Type 2 is what the by-type walks search for; LeafData1 nodes never match it, as the expected
     * lists show.
     */
    public int getDataType() { return 2; }
  }

  @Test
  public void mainSumsTheSampleTreeDownAndUp()
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream out = System.out;
    System.setOut(new PrintStream(buf, true));
    try { NavigableTree.main(new String[0]); } finally { System.setOut(out); }
    String text = buf.toString();
    assertTrue(text.contains("Sum-down tree"), text);
    assertTrue(text.contains("  pos=222 prev=165 next=337 child=-1 cat=13"), text);
    assertTrue(text.contains(" Animal=52") && text.contains(" Toy=133"), text);
  }

  @Test
  public void treeLargerThanItsCacheIsWalkedFromItsFile() throws Exception
  {
    File file = new File(mDir, "tree.dat");
    // This is a global cache of 50 nodes for 12 + 96 + 192 = 300 nodes, so most nodes must be
    // fetched back from the file during the walks.
    NavigableTree tree = new NavigableTree(null, NavigableTree.CACHE_GLOBAL, 50);
    tree.open(file);
    // 12 nodes, 8 children each (odd ones are Toys), 2 grandchildren each: 300 nodes,
    // created level by level across the parents so that parents leave the cache
    LeafNode[] top = new LeafNode[12], mid = new LeafNode[96];
    for (int i = 0; i < 12; i++) top[i] = tree.createNode(null, new LeafData1("n" + i, i));
    for (int j = 0; j < 8; j++)
      for (int i = 0; i < 12; i++)
        mid[i * 8 + j] = tree.createNode(top[i], j % 2 == 1 ? new Toy("n" + i + "." + j, j)
                                                            : new LeafData1("n" + i + "." + j, j));
    for (int k = 0; k < 2; k++)
      for (int m = 0; m < 96; m++)
        tree.createNode(mid[m], new LeafData1("n" + (m / 8) + "." + (m % 8) + "." + k, k));

    // The expected depth-first order is each top node, then each of its children followed by that
    // child's two grandchildren, as name=value.
    List<String> expected = new ArrayList<String>();
    for (int i = 0; i < 12; i++) {
      expected.add("n" + i + "=" + i);
      for (int j = 0; j < 8; j++) {
        expected.add("n" + i + "." + j + "=" + j);
        for (int k = 0; k < 2; k++) expected.add("n" + i + "." + j + "." + k + "=" + k);
      }
    }
    List<String> walked = new ArrayList<String>();
    walk(tree, tree.getRoot(), walked);
    assertEquals(expected, walked);

    List<LeafNode> parents = new ArrayList<LeafNode>();
    parents.add(tree.getRoot());
    // The parents walked below are the root and its 12 children.
    for (LeafNode c = tree.getFirstChild(tree.getRoot()); c != null; c = tree.getNext(c)) parents.add(c);
    assertEquals(13, parents.size());
    for (int i = 0; i < 13; i++) {
      LeafNode parent = parents.get(i);
      // forward and back with getNext/getPrev
      List<String> fwd = new ArrayList<String>(), back = new ArrayList<String>();
      LeafNode last = null;
      for (LeafNode c = tree.getFirstChild(parent); c != null; c = tree.getNext(c)) { fwd.add(name(c)); last = c; }
      for (LeafNode c = last; c != null; c = tree.getPrev(c)) back.add(name(c));
      Collections.reverse(back);
      assertEquals(fwd, back);
      // by type
      List<String> toys = new ArrayList<String>(), toysBack = new ArrayList<String>();
      last = null;
      // getNextChildByType continues from the parent's cursor, while getPrevByType steps back from
      // a given node.
      for (LeafNode c = tree.getFirstChildByType(parent, 2); c != null; c = tree.getNextChildByType(parent, 2)) {
        toys.add(name(c)); last = c;
      }
      for (LeafNode c = last; c != null; c = tree.getPrevByType(c)) toysBack.add(0, name(c));
      assertEquals(toys, toysBack);
      // Under top node i - 1 the Toys are children 1, 3, 5 and 7; the root's children are all
      // LeafData1, so it has none.
      if (i > 0) assertEquals(List.of("n" + (i - 1) + ".1=1", "n" + (i - 1) + ".3=3", "n" + (i - 1) + ".5=5",
                                      "n" + (i - 1) + ".7=7"), toys);
      else assertEquals(0, toys.size());
    }
    // children added under n0 after its last child was read again from the file are walked
    LeafNode n0 = parents.get(1), last = null;
    // last ends on n0.7, so the two nodes created next must be linked after a child that was just
    // read back.
    for (LeafNode c = tree.getFirstChild(n0); c != null; c = tree.getNext(c)) last = c;
    tree.createNode(n0, new LeafData1("n0.8", 8));
    tree.createNode(n0, new LeafData1("n0.9", 9));
    List<String> fwd = new ArrayList<String>(), back = new ArrayList<String>();
    for (LeafNode c = tree.getFirstChild(n0); c != null; c = tree.getNext(c)) { fwd.add(name(c)); last = c; }
    for (LeafNode c = last; c != null; c = tree.getPrev(c)) back.add(0, name(c));
    // Children 0 to 7 come first, so index 7 is n0.7 and the new nodes follow it.
    assertEquals(List.of("n0.7=7", "n0.8=8", "n0.9=9"), fwd.subList(7, fwd.size()));
    assertEquals(fwd, back);
    // getErrors stays null while nothing has been recorded.
    assertNull(tree.getErrors());

    tree.close();
    // close deletes the backing file, and the same tree can be reopened on that path and starts
    // empty.
    assertFalse(file.exists());
    tree.open(file);
    tree.createNode(null, new LeafData1("again", 1));
    walked.clear();
    walk(tree, tree.getRoot(), walked);
    assertEquals(List.of("again=1"), walked);
    tree.close();
  }

  @Test
  public void treeCachedByTypeWalksTheNodesItHolds() throws Exception
  {
    // A by-type cache with room for 50 nodes, more than the two created here.
    NavigableTree tree = new NavigableTree(null, NavigableTree.CACHE_BY_TYPE, 50);
    tree.open(new File(mDir, "bytype.dat"));
    LeafNode dog = tree.createNode(null, new LeafData1("dog", 4));
    LeafNode lego = tree.createNode(null, new Toy("Lego", 60));
    // the search for a Toy walks past the dog; walks without a type find both
    assertSame(lego, tree.getFirstChildByType(tree.getRoot(), 2));
    assertSame(dog, tree.getFirstChild(tree.getRoot()));
    assertSame(lego, tree.getNextChild(tree.getRoot()));
    // getPrev works from a node reached by the plain child walk, stepping back to the dog.
    assertSame(dog, tree.getPrev(lego));
    tree.close();
  }

  private static String name(LeafNode node)
  {
    return node.getData().toString();
  }

  /**
   * The walk calls getNextChild(node) after recursing into c, so it relies on each parent keeping
   * its own child cursor, undisturbed by walks of its children.
   */
  private static void walk(NavigableTree tree, LeafNode node, List<String> out)
  {
    for (LeafNode c = tree.getFirstChild(node); c != null; c = tree.getNextChild(node)) {
      out.add(name(c));
      walk(tree, c, out);
    }
  }
}
