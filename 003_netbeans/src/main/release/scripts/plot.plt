# Plot einer Rührer-Aufzeichnung:
#   call 'plot.plt' 'DATEI' 'SPALTEN_DREHMOMENT' 'SPALTEN_TEMPERATUR_DREHZAHL'
# Spalten der Datei: 1-2 Datum Zeit, 3 Temperatur, 4 Solldrehzahl, 5 Drehzahl, 6 Drehmoment
names = "Datum Zeit Temperatur Solldrehzahl Drehzahl Drehmoment"
set xdata time
set timefmt "%Y-%m-%d %H:%M:%S"
set format x "%H:%M:%S"
set xlabel "Zeit"
set ylabel "Temperatur [°C], Drehzahl [U/min]"
set y2label "Drehmoment [Ncm]"
set ytics nomirror
set y2tics
set grid
# "0".c: gnuplot wertet die Ausdrücke auch bei leerer Spaltenliste einmal aus
if (words(ARG2." ".ARG3) > 0) {
    plot for [c in ARG3] ARG1 using 1:(column(int("0".c))) axes x1y1 with lines title word(names, int("0".c)), \
         for [c in ARG2] ARG1 using 1:(column(int("0".c))) axes x1y2 with lines title word(names, int("0".c))
} else {
    clear
}
