package com.obvanor.sns.ui.view.RedPacketRain;

/**
 * Used to generate random numbers
 */
public class RandomGenerator {
    /**
     * get a random number which is not less than 0 and smaller than the param
     * @param i the upper bound (exclusive)
     * @return the random number between 0 and the param
     */
    public int getRandom(double i){
        // Truncates toward zero, so i = 5 gives 0 to 4.
        return (int)(Math.random()*i);
    }

    /**
     * get a random number which is not less than param1 and smaller than param2
     * @param i the lower bound
     * @param j the upper bound (exclusive)
     * @return the number between param1 and param2
     */
    public int getRandom(double i, double j) {
        // For example, i = 2 and j = 5 give 2, 3 or 4.
        return (int) (Math.random() * (j-i) + i);
    }
}
