/*
 * Keeps the practice texts the app shows, with a matching attribution for each, in static lists
 * shared across the app. It also loads, adds, deletes and saves the user's own texts in a private
 * file. loadStrings rebuilds the lists: first the built-in texts, optionally an attributed set,
 * then the user's texts read from the file. practices and credit always grow and shrink together,
 * so index i of one pairs with index i of the other. The user's texts sit last in practices, in
 * the same order as in myPractices. addMyPractice and deleteMyPractice change all three lists and
 * then rewrite the file from myPractices.
 */
package com.valnotia.dsp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class PracticeStrings {
	/**
	 * Every text on show, built-in and user-written; each entry has an attribution at the same
	 * index in credit.
	 */
	public static ArrayList<String> practices;	
	/**
	 * Only the user's texts, in file order; these are also the last myPractices.size() entries of
	 * practices.
	 */
	public static ArrayList<String> myPractices;	
	/**
	 * Attribution per practice, an empty string when there is none; kept the same length as
	 * practices.
	 */
	public static ArrayList<String> credit;
	/**
	 * Cap that addMyPractice checks against myPracticeCount.
	 */
	public static int MAX_MY_PRACTICE= 20;
	/**
	 * Counted up on load and add and down on delete, so it tracks myPractices.size().
	 */
	public static int myPracticeCount = 0;
	/**
	 * File name resolved inside the app's private files directory.
	 */
	public static String myPracticeFile = "myPractices.txt";
	/**
	 * The code passed to the last loadStrings call that actually rebuilt the lists.
	 */
	public static int savedCode = 0;
	
	/**
	 * Rebuilds only when the lists were never loaded, are empty, or force is set; otherwise the
	 * existing lists stay and the arguments are ignored.
	 */
	public static void loadStrings(int code, boolean force, boolean onlyMine) {
		if ( practices == null || force || practices.size() <= 0 ){
			
			if ( force ){
				myPracticeCount = 0;
				practices = null;
				myPractices = null;
				credit = null;
			}
			savedCode = code;
			practices = new ArrayList<String>();
			myPractices = new ArrayList<String>();
			credit = new ArrayList<String>();
			// With onlyMine the built-in texts are skipped, so practices holds only user texts.
			if ( !onlyMine ){
				loadGenericStrings();
				// Code 1 appends the attributed set after the generic texts.
				if ( code == 1 ) loadNEStrings();
			}
			// User texts are always loaded last, which is what the offset arithmetic in
			// deleteMyPractice relies on.
			loadMyPracticeStrings();
			// The placeholder goes before any text added later and is not put in myPractices. It
			// therefore sits ahead of the user section, and the delete offset still lands on the
			// first user text.
			if (onlyMine && myPractices.size() == 0 ){
				practices.add("You have selected to show only your practices but none have been defined.  Create a new one by selecting My Practices from the menu.");
				credit.add(new String(""));
			}
		}
	}
	
	public static void loadNEStrings() {
		practices.add( new String("Contemplate your relationship with your possessions "
				+ " through self-observation.  Do some of them induce feelings of importance or worthiness?"
				+ "  That attachment is of the ego and the awareness is your true identity."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("When you detect the ego operating don't take it too seriously, smile or laugh as you would at a silly child."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("Recognize the ego operating in others and do not react to it, recognize that ego is within us all and forgive it."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("Try to catch the voice in your head at the moment it complains about something and recognize that it is the ego.  You are the awareness."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("When you are interacting with other people, don't fulfill a role, be a field of conscious presence above all else."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("When you feel pain, frustration or unhappiness, try to see if it is possible to accept what you are feeling instead of resisting it."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("When confronted with a situation or person that is challenging, remain alert and still, immediately accept the situation and let your actions be guided from the alertness, not the ego."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("Recognize and acknowledge the abundance around you, the fullness of life, the warmth of the sun, a flower, the sky, the taste of a fruit."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("In any situation you find yourself, ask yourself what you can do to be of service to the people or situation."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("Consciously befriend the present moment, welcome it in whatever form it takes without judging it as good or bad."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("Contemplate your relationship with the present moment.  Are you welcoming it, viewing it as a means to an end, an obstacle or your enemy?"));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("Accept the diminishment of your ego without attempting to restore it. "
				+ "If someone criticizes or blames you, do nothing but remain alert and present."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("Refrain from showing off or trying to stand out.  When appropriate"
				+ " refrain from expressing your opinion when everyone else is and experience what that feels like."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("Think the thought I Am and add nothing else to it."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
		practices.add( new String("Become conscious of stillness whenever you encounter it, in nature,"
				+ " in your room early in the morning, anywhere.  Be conscious, aware of the stillness without thought."));
		credit.add( new String("        -- Ekhart Tolle, A New Earth"));
	}
	public static void loadGenericStrings() {
		practices.add( new String("Avoid harsh and hurtful language, do not criticize or "
				+ "complain about others.  Use words that come from the heart, words that are loving and kind, courteous and friendly."));
		credit.add(new String("")); 
		practices.add( new String("When confronted by a challenging person or situation "
				+ "remind yourself that nothing is separate as you are not separate from the situation, say to yourself \"not separate\"."));
		credit.add(new String(""));  
		practices.add( new String("Take a few moments to focus your attention on any ordinary "
				+ "object like a tree or a stone.  Be aware of the object without identifying it or thinking"
				+ " about it, simply observe it and be aware of it."));
		credit.add(new String(""));  
		practices.add( new String("Refrain from doing harm, be compassionate to others, "
				+ "respect those around you without hatred, desire, worry or lamenting."));
		credit.add(new String(""));  
		practices.add( new String("Be consciously aware of your thoughts and feelings as often as "
				+ "possible.  Don't try to analyze or resist them, accept them as they are and welcome the moment of awareness."));
		credit.add(new String(""));  
		practices.add( new String("Take a few moments to focus your attention on your breath and "
				+ "quiet the mind.  Feel the air entering your chest, be aware of the movement of your body as you inhale and exhale."));
		credit.add(new String(""));  
		practices.add( new String ("Practice body awareness by focusing your attention on a specific "
				+ "part of your body.  Gradually expand the awareness until you are conscious of your entire body as a whole."));
		credit.add(new String(""));  
		practices.add( new String("Give to others selflessly and generously whatever it is you would"
				+ " like to receive yourself; kindness, compassion, love, and you will receive it in kind."));
		credit.add(new String(""));   
		practices.add( new String("Be aware of the voice in your head if it dwells in the past or gets"
				+ " lost in the future and return your attention to the present moment by focusing on what you are doing right now."));
		credit.add(new String(""));  
		practices.add( new String("Try to appreciate and be grateful for things that would ordinarily "
				+ "be taken for granted, the smell of a flower, a cool drink of water, a peaceful day.  Think of one or two things you are grateful for."));
		credit.add(new String(""));  
	}
	
	/**
	 * Must run after loadStrings has created the lists and BrowseActivity.myContext is set. Each
	 * line of the file becomes one user text with an empty credit.
	 */
	public static void loadMyPracticeStrings() {
		myPracticeCount = 0;
		String str; 

		// When the file does not exist yet, the exception is only logged and the lists get no user
		// texts, with the count at 0.
		try {
			File file = new File(BrowseActivity.myContext.getFilesDir(), myPracticeFile);
	        BufferedReader br = new BufferedReader(new FileReader(file));
	        while (true) {
	        	str = br.readLine();
	        	if ( str == null )
	        		break;
	        	practices.add( str);
	        	myPractices.add(str);
	        	credit.add(new String(""));
	        	myPracticeCount++;
	        }  
	        br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Rewrites the whole file from myPractices, one entry per line. Line breaks are stripped from
	 * each entry so readLine in loadMyPracticeStrings gets back the same entries.
	 */
	public static void saveMyPracticeStrings() {
     	try (FileWriter fw = new FileWriter(new File(BrowseActivity.myContext.getFilesDir(), myPracticeFile))) {
            BufferedWriter bw = new BufferedWriter(fw);
            for (String s : myPractices){
	            String ts = s.replaceAll("\n", "");
	            ts = ts.replaceAll("\r","");
	            ts = ts + "\n";
	            bw.write(ts);
            }
        	// Closing the BufferedWriter flushes its buffer; the FileWriter is closed by the
        	// try-with-resources.
        	bw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns false and changes nothing once 20 user texts exist. Line breaks are stripped first
	 * so the stored form survives the file round trip.
	 */
	public static boolean addMyPractice(String pstr) {
		boolean added=false;
		if ( myPracticeCount < MAX_MY_PRACTICE ) {
			String ts = pstr.replaceAll("\n", "");
			ts = ts.replaceAll("\r","");
			myPractices.add(ts);
			// Appended at the end of practices and credit, which keeps user texts last and in
			// myPractices order.
			practices.add(ts);
			credit.add(new String(""));
			myPracticeCount++;
			saveMyPracticeStrings();
			added = true;
		}
		return (added);
	}
	/**
	 * Removes only the first user text equal to str after line breaks are stripped, the same form
	 * addMyPractice stores. Returns false when none matches.
	 */
	public static boolean deleteMyPractice(String str) {
		String ts = str.replaceAll("\n", "");
		ts = ts.replaceAll("\r","");
		boolean removed = false;
		Iterator<String> practiceIt = myPractices.iterator();
		// The user's texts come last in practices and credit, in the order of myPractices.
		Iterator<String> textIt = practices.listIterator(practices.size() - myPractices.size());
		Iterator<String> creditIt = credit.listIterator(credit.size() - myPractices.size());
		// The three iterators advance in step, so a match removes the same position from every
		// list.
		while ( practiceIt.hasNext() && creditIt.hasNext() ){
			String s1 = practiceIt.next();
			creditIt.next();
			textIt.next();
			if ( s1.equals(ts)) {
				practiceIt.remove();
				textIt.remove();
				creditIt.remove();
				myPracticeCount--;
				removed = true;
				// Stop after one removal, so of duplicate user texts only the first is deleted.
				break;
			}
		}
		if ( removed )
			saveMyPracticeStrings();
		return (removed);
	}
}
