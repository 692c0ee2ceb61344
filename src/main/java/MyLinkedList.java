// Primer sequence list
public class MyLinkedList extends java.util.LinkedList<String>
{
}
