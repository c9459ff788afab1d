package lt.telnolor.tiketaapp.util.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Draws random combinations from the given elements, rejecting any that equal a full exclusion or
 * contain a partial one.
 */
public class CombinationGenerator {

	
	private final ArrayList<Integer[]> mExcludedCombinations;
	private final int mCombinationSize;
	private final int[] mElements;
	
	
	/**
	 * Create a random combination generator
	 * @param elements - int array to generate combinations from
	 * @param excludedCombinations - all excluded combinations (full or partial)
	 * @param combinationSize - size of one combination
	 */
	public CombinationGenerator(int[] elements, ArrayList<Integer[]> excludedCombinations, int combinationSize) {
		this.mElements = elements;
		this.mExcludedCombinations = excludedCombinations;
		this.mCombinationSize = combinationSize;
	}
	
	
	/**
	 * Generate a unique, valid combination of numbers.
	 */
	public Integer[] generateCombination() {
		// Elements are drawn with replacement, so one value may repeat within a combination.
		Integer[] combination = new Integer[mCombinationSize];
		for (int i = 0; i < mCombinationSize; i++) {
			int randomVal = getRandomElement();
			combination[i] = randomVal;
		}
		
		shuffleCombination(combination);
		// check if it is valid
		if (isCombinationValid(combination)) {
			return combination;
		} else {
			// combination is not valid. generate another.
			return generateCombination();
		}
	}
	
	
	/**
	 * Complete a partial combination.
	 * @param existingCombinationPart - existing combination part. 
	 *                                  Does not have to be the exact size (can be smaller or larger)
	 * @return Combination with missing elements filled
	 */
	public Integer[] generateMissingCombinationPart(Integer[] existingCombinationPart) {
		Integer[] result = new Integer[mCombinationSize];
		Integer[] combination = generateCombination();
		
		for (int i = 0; i < mCombinationSize; i++) {
			// Existing values keep their positions and extra ones beyond mCombinationSize are
			// dropped; gaps take the generated value at the same index.
			if (existingCombinationPart.length - 1 < i) {
				// missing value - use from generated combination
				result[i] = combination[i];
				
			} else {
				// resolve the existing value
				result[i] = existingCombinationPart[i];
			}
		}
		
		return shuffleCombination(result);		
	}
	
	
	private boolean isCombinationValid(Integer[] combination) {
		// With null or empty exclusions every combination is accepted.
		if (mExcludedCombinations == null || mExcludedCombinations.size() == 0) {
			return true;
		}
		// compare given with all excluded combinations
		for (Integer[] excludedCombination : mExcludedCombinations) {
			
			// Full exclusions must match in exact order; this runs after shuffling.
			if (Arrays.equals(excludedCombination, combination)) {
				return false;
			}
			
			// check if combination is partial
			if (excludedCombination.length < mCombinationSize) {

				// count the excluded elements present in the combination
				ArrayList<Integer> combinationList = new ArrayList<Integer>(Arrays.asList(combination));
				int foundMatches = 0;
				for (int integer : excludedCombination) {
					// remove the element from result
					if (combinationList.contains(integer)) {
						// Removing by index, not by value, so each match consumes exactly one
						// occurrence.
						combinationList.remove(combinationList.indexOf(integer));
						// mark that is was found
						foundMatches++;
					}
				}
				
				// check if all elements of the partial exclusion were found
				if (foundMatches == excludedCombination.length) {
					return false;
				}				
			}
		}
		return true;
	}
	
	
	private int getRandomElement() {
		Random r = new Random();
		// mElements must not be empty; nextInt(0) throws IllegalArgumentException.
		int arrayIndex = r.nextInt(mElements.length);
		return mElements[arrayIndex];
	}
	
	
	// Fisher-Yates shuffle of the combination in place
	private Integer[] shuffleCombination(Integer[] combination) {
	    Random random = new Random();
	    for (int i = combination.length - 1; i > 0; i--) {
	        // The bound i + 1 lets index equal i, which keeps every order equally likely; the
	        // array is changed in place.
	        int index = random.nextInt(i + 1);
	        // swap
	        int a = combination[index];
	        combination[index] = combination[i];
	        combination[i] = a;
	    }
	    return combination;
	}
	
}
