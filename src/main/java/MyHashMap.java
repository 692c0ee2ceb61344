// Map from a nucleotide code to its value
public class MyHashMap extends java.util.HashMap<String, Double>
{
}
